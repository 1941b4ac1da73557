/*
 * Runs staff and role requests off the main thread and hands the results back to the caller. Each
 * public method starts an AsyncTask that follows the same sequence. It calls callback.onStart on
 * the main thread, then calls StaffApi in the background and wraps the response in a Result.
 * Finally it delivers that Result on the main thread. A failure shows a toast, and the callback's
 * onSuccess is still called, so callers must check result.success. A successful save or delete
 * also posts STAFF_INFO_CHANGE through NotifyHelper.
 */
package com.cx580.paludina.functionModule.staff;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.cx580.paludina.functionModule.staff.model.Role;
import com.cx580.paludina.functionModule.staff.model.Staff;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工仓库
 * 主要负责员工数据的获取等操作
 */
public class StaffRepository {

  /**
   * 获取员工列表
   */
  public static void loadStaffList(final LoadCallback callback) {
    // The parameter-less execute call means params is always empty; loadData ignores it.
    new AsyncTask<Void, Void, Result>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      protected Result doInBackground(Void... params) {
        return loadData(params);
      }

      @Override
      protected void onPostExecute(Result result) {
        deliverResult(result);
      }

      protected Result loadData(Void... params) {
        List<Staff> staffList = null;
        NetWorkResponse response = StaffApi.getUserList();
        // The body is converted only when the request succeeded and has a body. If the request
        // failed, the body was empty or the conversion gave null, data becomes an empty list, so
        // callers never receive a null list.
        if (response.isSuccess && response.bizData != null) {
          staffList = (List<Staff>) GsonUtils.convertObject(response.bizData, new TypeToken<List<Staff>>() {
          }.getType());
        }
        if (staffList == null) {
          staffList = new ArrayList<Staff>();
        }
        Result result = new Result();
        // success and message are copied from the response even when the list came from the
        // empty-list fallback.
        result.success = response.isSuccess;
        result.message = response.errorMsg;
        result.data = staffList;
        return result;
      }

      protected void deliverResult(Result result) {
        // deliverResult is called from onPostExecute, so this super call still runs the base
        // onPostExecute step.
        super.onPostExecute(result);
        if (result.success == false) {
          ToastUtils.showToastQuick(result.message);
        }
        if (callback != null) {
          // onSuccess is called for failed requests too; result.success tells the two cases apart.
          callback.onSuccess(result);
        }
      }
    }.execute();
  }

  /**
   * 获取角色列表
   */
  public static void loadRoleList(final LoadCallback callback) {
    new AsyncTask<Void, Void, Result>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      protected Result doInBackground(Void... params) {
        return loadData(params);
      }

      @Override
      protected void onPostExecute(Result result) {
        deliverResult(result);
      }

      protected Result loadData(Void... params) {
        List<Role> roleList = null;
        NetWorkResponse response = StaffApi.getRoleList();
        if (response.isSuccess && response.bizData != null) {
          roleList = (List<Role>) GsonUtils.convertObject(response.bizData, new TypeToken<List<Role>>() {
          }.getType());
        }
        if (roleList == null) {
          roleList = new ArrayList<Role>();
        }
        Result result = new Result();
        result.success = response.isSuccess;
        result.message = response.errorMsg;
        result.data = roleList;
        return result;
      }

      protected void deliverResult(Result result) {
        super.onPostExecute(result);
        if (result.success == false) {
          // Unlike the staff list loader, this method shows its failure message with showToast
          // instead of showToastQuick.
          ToastUtils.showToast(result.message);
        }
        if (callback != null) {
          callback.onSuccess(result);
        }
      }
    }.execute();
  }

  /**
   * 获取员工详情
   */
  public static void loadStaff(final String accountNo, final LoadCallback callback) {

    // An empty accountNo returns before the task is created, so neither onStart nor onSuccess is
    // called.
    if (TextUtils.isEmpty(accountNo)) {
      return;
    }

    new AsyncTask<Void, Void, Result>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      protected Result doInBackground(Void... params) {
        return loadData(params);
      }

      @Override
      protected void onPostExecute(Result result) {
        deliverResult(result);
      }

      protected Result loadData(Void... params) {
        Staff staff = null;
        NetWorkResponse response = StaffApi.getUserInfo(accountNo);
        if (response.isSuccess && response.bizData != null) {
          staff = (Staff) GsonUtils.convertObject(response.bizData, new TypeToken<Staff>() {
          }.getType());
        }
        if (staff == null) {
          staff = new Staff();
        }
        // accountNo is set after any fallback, so even an empty Staff carries the accountNo that
        // was requested.
        staff.accountNo = accountNo;
        Result result = new Result();
        result.success = response.isSuccess;
        result.message = response.errorMsg;
        result.data = staff;
        return result;
      }

      protected void deliverResult(Result result) {
        super.onPostExecute(result);
        if (result.success == false) {
          ToastUtils.showToast(result.message);
        }
        if (callback != null) {
          callback.onSuccess(result);
        }
      }
    }.execute();
  }

  /**
   * 保存员工
   */
  public static void saveStaff(final Staff staff, final LoadCallback callback) {

    // A null staff returns silently, without calling the callback.
    if (staff == null) {
      return;
    }

    new AsyncTask<Void, Void, Result>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      protected Result doInBackground(Void... params) {
        return loadData(params);
      }

      @Override
      protected void onPostExecute(Result result) {
        deliverResult(result);
      }

      protected Result loadData(Void... params) {
        // saveUser overwrites staff.roleId on this same object before sending, so the caller's
        // instance also changes.
        NetWorkResponse response = StaffApi.saveUser(staff);
        Result result = new Result();
        result.success = response.isSuccess;
        result.message = response.errorMsg;
        // Result.data is left unset, so callers get only success and message back.
        return result;
      }

      protected void deliverResult(Result result) {
        super.onPostExecute(result);
        if (result.success) {
          // The change event is posted only after a successful save, before the callback runs.
          NotifyHelper.postAction(EventAction.STAFF_INFO_CHANGE);
        } else {
          ToastUtils.showToastQuick(result.message);
        }
        if (callback != null) {
          callback.onSuccess(result);
        }
      }
    }.execute();
  }

  /**
   * 删除员工
   */
  public static void deleteStaff(final Staff staff, final LoadCallback callback) {

    // A null staff returns without calling the callback; a non-null staff is deleted by its
    // userId.
    if (staff == null) {
      return;
    }

    new AsyncTask<Void, Void, Result>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
          callback.onStart();
        }
      }

      @Override
      protected Result doInBackground(Void... params) {
        return loadData(params);
      }

      @Override
      protected void onPostExecute(Result result) {
        deliverResult(result);
      }

      protected Result loadData(Void... params) {
        NetWorkResponse response = StaffApi.deleteUser(staff.userId);
        Result result = new Result();
        result.success = response.isSuccess;
        result.message = response.errorMsg;
        return result;
      }

      protected void deliverResult(Result result) {
        super.onPostExecute(result);
        if (result.success) {
          NotifyHelper.postAction(EventAction.STAFF_INFO_CHANGE);
        } else {
          ToastUtils.showToastQuick(result.message);
        }
        if (callback != null) {
          callback.onSuccess(result);
        }
      }
    }.execute();
  }
}
