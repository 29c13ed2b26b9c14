package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * aplicar_cupon: the server checks the coupon and computes the discount on the order's items.
 */
public class AddCouponTask extends WebServiceTask {

	public AddCouponTask(MultisActivity activity, Object unused) {
		super(activity, "aplicar_cupon", "codigo", "usuario_id", "establecimiento_id", "ciudad_id", "gps", "info_pedido", "extra");
	}
}
