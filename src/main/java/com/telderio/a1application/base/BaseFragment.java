package com.telderio.a1application.base;

import android.app.Fragment;

/**
 * 所有 tab 页面的基类
 */
public class BaseFragment extends Fragment {
}
