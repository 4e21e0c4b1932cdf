/*
 * Static entry point that forwards show and dismiss calls to the ILoadingViewManager given to
 * init, held only through a SoftReference. Until init runs, or after the reference is cleared,
 * each call hits a null, and the exception is swallowed, so nothing is shown or dismissed. Every
 * exception from the implementation is swallowed as well. showingManager remembers the manager of
 * the last successful show and is cleared by dismissLoading(sid).
 */
package com.telvaren.xindijia.commons.view;

import android.content.Context;

import java.lang.ref.SoftReference;

public class LoadingManager {
    private static SoftReference<ILoadingViewManager> manager;
    private static SoftReference<ILoadingViewManager> showingManager;

    public static void init(SoftReference<ILoadingViewManager> manager){
        LoadingManager.manager=manager;
    }
    /**
     * show loading
     * @param sid 请求加载中页面sid
     * @param textContent 加载中下方显示文字
     * @param cancelable 是否禁止用户操作
     * */
    public static void showLoading(Context context, String sid, String textContent,int cancelable){
        // Before showing, removes any loading that already has this same sid from the last manager
        // that showed one, so repeated shows for one sid do not stack.
        if(showingManager!=null&&showingManager.get()!=null){
            try {
                showingManager.get().dismissLoading(sid);
            }catch (Exception e){

            }
        }
        try {
            LoadingManager.manager.get().showLoading(context,  sid,   textContent,  cancelable);
            showingManager=LoadingManager.manager;
        }catch (Exception e){

        }
    }


    /**
     * 关闭所有的本loading页面
     * */
    public static void dismissLoading(){
        try {
            LoadingManager.manager.get().dismissLoading();
        }catch (Exception e){

        }
    }
    /**
     * 关闭指定sid的loading
     * @param sid
     * */
    public static void dismissLoading(String sid){
        showingManager=null;
        try {
            LoadingManager.manager.get().dismissLoading(sid);
        }catch (Exception e){

        }
    }


    /**
     * 加载中Manger接口
     * */
    public interface ILoadingViewManager{
        public void showLoading(Context context, String sid, String textContent, int cancelable);
        public void dismissLoading();
        public void dismissLoading(String sid);
    }
}
