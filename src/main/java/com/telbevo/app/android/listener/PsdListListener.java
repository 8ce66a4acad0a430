/*
 * Callbacks for actions on entries of a ListPsdBean list. Every method receives the whole list
 * plus an int pid, covering share, delete, collect, copy, recycle and item click.
 */
package com.telbevo.app.android.listener;

import com.telbevo.app.android.bean.ListPsdBean;

import java.util.List;

public interface PsdListListener {
    void onShare(List<ListPsdBean> psds, int pid);

    void onDelete(List<ListPsdBean> psds, int pid);

    void onCollect(List<ListPsdBean> psds, int pid);

    void onCopy(List<ListPsdBean> psds, int pid);

    void onRecycleDelete(List<ListPsdBean> psds, int pid);

    void onRecycleBack(List<ListPsdBean> psds, int pid);

    void onItemClick(List<ListPsdBean> psds, int pid);
}
