package com.telbevo.app.android.listener;

import com.telbevo.app.android.bean.ListPsdBean;

import java.util.List;

/**
 * Each callback receives the full password list together with the pid the operation applies to.
 */
public interface PsdListListener {
    void onAdd(List<ListPsdBean> psds, int pid);

    void onDelete(List<ListPsdBean> psds, int pid);

    void onUpdate(List<ListPsdBean> psds, int pid);

    void onCopy(List<ListPsdBean> psds, int pid);

    void onMove(List<ListPsdBean> psds, int pid);

    void onRefresh(List<ListPsdBean> psds, int pid);

    void onSelect(List<ListPsdBean> psds, int pid);
}
