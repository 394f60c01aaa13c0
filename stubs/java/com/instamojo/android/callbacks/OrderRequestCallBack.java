// Stand-in for Instamojo's OrderRequestCallBack.
package com.instamojo.android.callbacks;

import com.instamojo.android.models.Order;

public interface OrderRequestCallBack {
    void onFinish(Order order, Exception error);
}
