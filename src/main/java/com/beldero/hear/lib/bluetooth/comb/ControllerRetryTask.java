/*
 * Repeats authorization on a Controller: app mode re-runs exec(-2147483645), while framework mode
 * sets authFunc 65535 and authCode 0 and reports onAuth(-23).
 */
package com.beldero.hear.lib.bluetooth.comb;

import android.os.Bundle;

/** Retry-Task */

class ControllerRetryTask implements Runnable
{
    // 控制器引用
    Controller controller;

    // 对象构造器
    ControllerRetryTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void run()
    {
        // 如果是APP验证模式, 再执行自动验证
        if (controller.authMode == 1) {
            controller.exec(-2147483645);
        }
        // 如果是框架验证模式, 直接赋予全部能力
        if (controller.authMode == 0)
        {
            controller.authFunc = 65535;
            controller.authBundle = new Bundle();
            controller.authBundle.putInt("authFunc", controller.authFunc);
            controller.authBundle.putInt("authCode", 0);
            controller.println("link: _authFunc=" + controller.authFunc);
            // With authCode 0 the -23 branch of onAuth keeps abilities, which framework mode
            // derives through AuthUtil.mergeFunc.
            controller.onAuth(-23);
        }
    }
}
