/*
 * Background task that records the clicked fact's usage through the owning activity's
 * recordFactUsage.
 */
package com.seltavik.ed.activity;

class FactUpdateRunnable implements Runnable {
    final FactClickListener listener;


    @Override
    public  void run() {
       this.listener.loadTask.owner.recordFactUsage(listener.fact);
    }
    FactUpdateRunnable(FactClickListener listener) {
        super();
        this.listener=listener;
    }
}
