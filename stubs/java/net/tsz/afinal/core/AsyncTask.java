// Stand-in for the afinal library's net.tsz.afinal.core.AsyncTask, a copy of Android's AsyncTask.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
