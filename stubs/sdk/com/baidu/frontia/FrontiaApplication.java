// Stand-in for the Baidu Frontia SDK's FrontiaApplication (com.baidu.frontia).
// The real class readies Frontia's services when the process starts; here there are none to ready,
// so it is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
