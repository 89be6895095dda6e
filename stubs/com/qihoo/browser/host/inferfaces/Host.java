/*
 * Stand-in for the host browser's contract: what the host tells the plug-in about itself.
 */
package com.qihoo.browser.host.inferfaces;

import android.os.Bundle;

import sharex.BuildType;
import sharex.Flavor;

public interface Host {
    String getAAid();

    String getAID();

    String getAndId();

    String getChannel();

    String getDevId();

    BuildType getHostBuildType();

    Flavor getHostFlavor();

    Bundle getHostMetaData();

    String getHostQdasKey();

    int getHostVersionCode();

    String getHostVersionName();

    String getM1();

    String getM2();

    String getOAID();

    int getResourceId(int id);

    String getVerifyId();

    boolean isHostLogEnable();
}
