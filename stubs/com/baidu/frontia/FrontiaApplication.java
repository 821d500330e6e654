// Stand-in for Baidu Frontia's application base class.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
