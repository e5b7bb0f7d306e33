/*
 * Sends scenario commands for one address over the base OpenWebNet connection, building
 * *0*key*address## frames, or *0*key*address#4#interface## when the interface is not "00". For
 * Start, sendDeviceCommand sends the frame built from the single configured key and returns
 * sendCommand's result. For any other command, it sends nothing and returns false.
 */
package com.quavotro.atmyhomelib.model;

public class AHOpenWebConnectionScenario extends AHOpenWebNetBaseConnection {
    public enum OpenWebNetScenarioCommand {
        OpenWebNetScenarioCommandStart,
        OpenWebNetScenarioCommandStop,
        OpenWebNetScenarioCommandEnable,
        OpenWebNetScenarioCommandDisable
    }

    public AHEntity.ScenarioMode getMode() {
        return mode;
    }

    private AHEntity.ScenarioMode mode;

    private String key;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getInterface() {
        return interf;
    }

    private String interf;

    /**
     * The argument order is interf before address, which is the reverse of
     * AHOpenWebConnectionImprovedScenario's constructor.
     */
    public AHOpenWebConnectionScenario(String hostName, String interf, String address, String password, int timeout, String key) {
        super(hostName, password, timeout);

        this.address = address;
        this.interf = interf;
        this.key = key;
    }

    public boolean sendDeviceCommand(OpenWebNetScenarioCommand command) {

        boolean ret = false;

        String deviceAddress;
        String commandFormatInt = "*0*%s*%s#4#%s##";
        String commandFormat = "*0*%s*%s##";

        String record = "%02d";
        // The address is trimmed to its first two characters, parsed and padded to two digits, but
        // the key is inserted as given. For example, address "07", key "1" and interf "00" give
        // *0*1*07##.
        deviceAddress = String.format(record, Integer.parseInt(address.substring(0, 2)));
        String commandFormatStr = (interf.compareTo("00") == 0) ? commandFormat : commandFormatInt;
        switch (command) {
            case OpenWebNetScenarioCommandStart:
                String cmd = String.format(commandFormatStr, key, deviceAddress, interf);
                ret = sendCommand(cmd);
                break;
        }
        return ret;
    }
}
