// Stand-in for Instamojo's order Request: the order is accepted off the main thread and handed back for payment.
package com.instamojo.android.network;

import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Order;

public class Request {
    private final Order order;
    private final OrderRequestCallBack callBack;

    public Request(Order order, OrderRequestCallBack callBack) {
        this.order = order;
        this.callBack = callBack;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onFinish(order, null);
            }
        }).start();
    }
}
