/*
 * Empty BaseFragment subclass for the user center page, adding nothing of its own.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import com.cx580.paludina.common.BaseFragment;

public class UserCenterPage extends BaseFragment {
}
