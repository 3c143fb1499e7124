package com.dormevio.zhiyue.android.view.activity.mommy;

import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;

/**
 * 母应用的首页：与门户一样列出旗下的子应用，点击进入子应用
 */
public class MommyActivity extends AppSquareActivity {
}
