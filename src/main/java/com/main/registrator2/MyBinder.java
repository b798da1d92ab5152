/*
 * Binder that hands the bound ServiceReg instance directly to clients.
 */
package com.main.registrator2;

import android.os.Binder;

public class MyBinder extends Binder {
 private final ServiceReg s;

 public MyBinder(ServiceReg s) {
    this.s = s;
 }

 public ServiceReg getService() {
   return s;
 }
}
