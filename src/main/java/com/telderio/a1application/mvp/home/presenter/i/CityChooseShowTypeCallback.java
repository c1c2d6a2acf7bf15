package com.telderio.a1application.mvp.home.presenter.i;

public interface CityChooseShowTypeCallback {

    /**
     * @method showChooseType 参数1:定位城市未开城或定位失败，开城数量大于3 参数2:定位城市未开城或定位失败，开城数量不大于3
     * 参数3:使用城市存在但与定位城市不同 参数4：使用城市不存在且定位城市已开城
     */
    void showChooseType(int type);
}
