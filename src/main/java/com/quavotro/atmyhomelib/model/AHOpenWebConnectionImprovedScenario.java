/*
 * Sends scenario commands over the base OpenWebNet connection as frames of the form
 * *15*key*address##. When the interface is not "00", the form is *15*key*address#4#interface##
 * instead. Each of the four commands (enable, start, stop, disable) uses its own key from the
 * constructor, and all of them share the same address and interface.
 */
package com.quavotro.atmyhomelib.model;

public class AHOpenWebConnectionImprovedScenario extends AHOpenWebNetBaseConnection {

    private String keyEnable;
    private String keyDisable;
    private String keyStart;
    private String keyStop;
    private String address;
    private String interf;

    /**
     * The argument order is address before interf, which is the reverse of
     * AHOpenWebConnectionScenario's constructor, so callers must match this order.
     */
    public AHOpenWebConnectionImprovedScenario(String hostName, String address, String interf, String keyEnable, String keyStart, String keyStop, String keyDisable, String password, int timeout) {
        super(hostName, password, timeout);

        this.address = address;
        this.interf = interf;
        this.keyEnable = keyEnable;
        this.keyDisable = keyDisable;
        this.keyStop = keyStop;
        this.keyStart = keyStart;
    }

    public boolean sendDeviceCommand(AHOpenWebConnectionScenario.OpenWebNetScenarioCommand command) {

        // Returns false for any command not matched below, and otherwise returns the result of
        // sendCommand.
        boolean ret = false;
        String deviceAddress;

        String commandFormatInt = "*15*%s*%s#4#%s##";
        String commandFormat = "*15*%s*%s##";

        String record = "%02d";

        // Only the first two characters of the address and of each key are parsed as a number and
        // re-padded to two digits, so "05abc" becomes "05". A value shorter than two characters
        // throws StringIndexOutOfBoundsException, and a value with non-digit characters throws
        // NumberFormatException. All five values are parsed before the switch, whichever command
        // is sent.
        deviceAddress = String.format(record, Integer.parseInt(address.substring(0, 2)));
        String keyEnableStr = String.format(record, Integer.parseInt(keyEnable.substring(0, 2)));
        String keyDisableStr = String.format(record, Integer.parseInt(keyDisable.substring(0, 2)));
        String keyStartStr = String.format(record, Integer.parseInt(keyStart.substring(0, 2)));
        String keyStopStr = String.format(record, Integer.parseInt(keyStop.substring(0, 2)));

        // Only the exact string "00" selects the short form. In the long form, interf is inserted
        // as given, without parsing or padding.
        String commandFormatStr = (interf.compareTo("00") == 0) ? commandFormat : commandFormatInt;

        switch (command) {
            case OpenWebNetScenarioCommandEnable:

                // The short format has two placeholders, so String.format ignores the third
                // argument, and one call serves both forms. For example, key "03" with address
                // "12" gives *15*03*12## when interf is "00", and *15*03*12#4#01## when interf is
                // "01".
                String cmdEnable = String.format(commandFormatStr, keyEnableStr, deviceAddress, interf);

                ret = sendCommand(cmdEnable);
                break;
            case OpenWebNetScenarioCommandStart:

                String cmdStart = String.format(commandFormatStr, keyStartStr, deviceAddress, interf);

                ret = sendCommand(cmdStart);
                break;
            case OpenWebNetScenarioCommandStop:

                String cmdStop = String.format(commandFormatStr, keyStopStr, deviceAddress, interf);

                ret = sendCommand(cmdStop);
                break;
            case OpenWebNetScenarioCommandDisable:

                String cmdDisable = String.format(commandFormatStr, keyDisableStr, deviceAddress, interf);

                ret = sendCommand(cmdDisable);
                break;
        }

        return ret;
    }
}
