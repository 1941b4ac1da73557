/*
 * Calls a named service method through ApiClient's uploadPicture and rewraps the reply. The raw
 * bizData moves into a Result together with the success flag and the error message. That Result
 * then becomes the response's bizData.
 */
package com.cx580.paludina.functionModule.rpc;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.applib.callback.Result;
import com.drarinor.network.NetWorkResponse;

public class ServiceClient extends ApiClient {
	public static NetWorkResponse requestWithParam(String method, String paramJson) {
		NetWorkResponse response = uploadPicture(method, paramJson);
		Result<Object> apiResult = new Result<Object>();
		apiResult.success = response.isSuccess;
		apiResult.message = response.errorMsg;
		apiResult.data = response.bizData;
		response.bizData = apiResult;
		return response;
	}

	public static NetWorkResponse request(String method) {
		// Sends an empty parameter string rather than null.
		return requestWithParam(method, "");
	}
}
