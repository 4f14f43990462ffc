/*
 * Maps bridge method names to the BaseOperation subclass that handles them, in a table filled once
 * by a static block.
 */
package com.dornemex.xuntong.lightapp.runtime.sa;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.CheckAppAuthOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.RequestOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.NavStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ToastOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ticket.CheckTicketOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册各种操作，按方法名映射到对应的操作类
 */

public class OperationRegistry {

	private final static Map<String, Class<? extends BaseOperation>> operationClasses = new HashMap<>();
	static {

		// 注册各种操作
		operationClasses.put("config", CheckTicketOperation.class);
		// Both "config" and "runtime.auth" resolve to CheckTicketOperation.
		operationClasses.put("runtime.auth", CheckTicketOperation.class);

		operationClasses.put("cloudoffice.request", RequestOperation.class);
		operationClasses.put("ui.changeNavStyle", NavStyleOperation.class);
		operationClasses.put("ui.toast", ToastOperation.class);


		operationClasses.put("cloudoffice.checkAppAuth", CheckAppAuthOperation.class);

	}

	public static Map<String, Class<? extends BaseOperation>> getOperationClasses() {
		// A new HashMap is returned on each call, so callers can change their copy without
		// touching the shared table.
		return new HashMap<>(operationClasses);
	}

}
