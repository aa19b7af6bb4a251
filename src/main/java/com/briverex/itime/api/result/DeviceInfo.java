package com.briverex.itime.api.result;

/** The device facts an export or a support request carries. */
public class DeviceInfo {
    public String oaid, channel, os, mac, androidId, model, manufacturer, product, device;
    public int width, height;

    public String getCoreInfo() {
        return manufacturer + " " + model + " (" + product + "/" + device + ") " + width + "x" + height + " os " + os + " channel " + channel;
    }
}
