package com.jalmezo.platform.listener;

import com.jalmezo.platform.model.DALError;
import com.jalmezo.platform.model.DALHttpEntity;

/**
 * 网络请求回调, 在主线程回调
 */
public interface DALRequestListener {
	/**
	 * 服务器有应答; entity.isCompleted 表示业务是否成功
	 */
	void onCompleted(DALHttpEntity entity);

	/**
	 * 网络失败或应答无法解析
	 */
	void onFailed(DALError error);
}
