/*
 * Tracks and controls one sound amplifier over the OpenWebNet connection supplied by the base
 * class. The constructor turns the user-facing address into the bus "where" value.
 * prepareMessagesToSend queues status requests for that address. analyzeReceivedStatus parses
 * incoming "*...##" frames and updates deviceStatus and deviceVolume, notifying observers only
 * when a value changes. sendDeviceCommand writes on, off and volume-step frames through the live
 * connection, while the static getMessageAndAck builds the same frames, plus the expected
 * acknowledgement, for an AHSoundSystemAmplifier without a connection. Addresses that the base
 * class reports as sound groups are neither polled, monitored nor parsed.
 */
package com.quavotro.atmyhomelib.model;

import android.util.Pair;

public class AHOpenWebNetConnectionSoundAmplifier extends AHOpenWebNetBaseConnection {

    /*
        "0", "1"-"8" or a two character address; mapped to realArea / realAddress in the constructor
     */
    private String address;

    /**
     * Area derived from address: the single digit itself, or the first character of a
     * two-character address; it stays empty when address matches neither form.
     */
    private String realArea;
    /**
     * The "where" written into every outgoing frame and compared with the "where" of each received
     * frame: "0" for "0", "#n" for "1"-"8", the address unchanged for two characters, otherwise
     * empty, in which case no received frame matches.
     */
    private String realAddress;

    /**
     * Coarse volume level: the raw 0-31 value received is folded into levels 0-8, and Unknown
     * holds until the first volume reply for this address arrives.
     */
    public enum OpenWebNetSoundAmplifierVolume {
        OpenWebNetSoundAmplifierVolumeUnknown,
        OpenWebNetSoundAmplifierVolume0,
        OpenWebNetSoundAmplifierVolume1,
        OpenWebNetSoundAmplifierVolume2,
        OpenWebNetSoundAmplifierVolume3,
        OpenWebNetSoundAmplifierVolume4,
        OpenWebNetSoundAmplifierVolume5,
        OpenWebNetSoundAmplifierVolume6,
        OpenWebNetSoundAmplifierVolume7,
        OpenWebNetSoundAmplifierVolume8
    };

    /**
     * On/off state; Unknow holds until a matching "*16*what*where##" frame is seen.
     */
    public enum OpenWebNetSoundAmplifierStatus {
        OpenWebNetSoundAmplifierStatusUnknow,
        OpenWebNetSoundAmplifierStatusOff,
        OpenWebNetSoundAmplifierStatusOn
    };

    /**
     * Actions a caller can request; To is turned into a frame only by getMessageAndAck, since
     * sendDeviceCommand has no branch for it.
     */
    public enum OpenWebNetSoundAmplifierCommand {
        OpenWebNetSoundAmplifierCommandOn,
        OpenWebNetSoundAmplifierCommandOff,
        OpenWebNetSoundAmplifierCommandMore,
        OpenWebNetSoundAmplifierCommandLess,
        OpenWebNetSoundAmplifierCommandTo
    };

    /**
     * Both state fields are public so observers can read them; after construction this class
     * changes them only through setDeviceVolume and setDeviceStatus, which fire the notifications.
     */
    public OpenWebNetSoundAmplifierVolume deviceVolume;
    public OpenWebNetSoundAmplifierStatus deviceStatus;

    /**
     * Starts both states as Unknown and maps address into realArea and realAddress; an address
     * matching no branch, such as "9" or "123", leaves both as empty strings, and a null address
     * throws NullPointerException at the first compareTo.
     */
    public AHOpenWebNetConnectionSoundAmplifier(String host, String address, String password, int timeout) {
        super(host, password, timeout);
        this.address = address;
        deviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolumeUnknown;
        deviceStatus = OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusUnknow;

        realArea = new String();
        realAddress = new String();
        // compareTo(...) == 0 is an exact, case-sensitive equality test; the single digits are
        // checked before the length test, so "1"-"8" always receive the "#" prefix.
        if (this.address.compareTo("0") == 0) {
            realArea = "0";
            realAddress = "0";
        } else if (this.address.compareTo("1") == 0) {
            realArea = "1";
            realAddress = "#1";
        } else if (this.address.compareTo("2") == 0) {
            realArea = "2";
            realAddress = "#2";
        } else if (this.address.compareTo("3") == 0) {
            realArea = "3";
            realAddress = "#3";
        } else if (this.address.compareTo("4") == 0) {
            realArea = "4";
            realAddress = "#4";
        } else if (this.address.compareTo("5") == 0) {
            realArea = "5";
            realAddress = "#5";
        } else if (this.address.compareTo("6") == 0) {
            realArea = "6";
            realAddress = "#6";
        } else if (this.address.compareTo("7") == 0) {
            realArea = "7";
            realAddress = "#7";
        } else if (this.address.compareTo("8") == 0) {
            realArea = "8";
            realAddress = "#8";
        }
        else if (this.address.length() == 2) {
            // For a two-character address such as "23", realArea becomes "2" and realAddress is
            // rebuilt from both halves as "23", identical to the input.
            realArea = this.address.substring(0, 1);
            realAddress = this.address.substring(0, 1) + this.address.substring(1);
        }
    }

    @Override
    protected void prepareMessagesToSend() {
        // For a single amplifier queues two status requests in order, dimension 5 then dimension
        // 1, e.g. "*#16*#4*5##" and "*#16*#4*1##" for address "4"; only a dimension-1 reply is
        // turned into a volume below. Group addresses queue nothing.
        if(!AHOpenWebNetBaseConnection.addressIsGroupForSound(this.address)) {
            String aMessage = String.format("*#16*%s*5##", realAddress);
            addRequestToMessages(aMessage);

            aMessage = String.format("*#16*%s*1##", realAddress);
            addRequestToMessages(aMessage);
        }
    }

    /**
     * Sent commands leave the cached state untouched; status and volume change only when the bus
     * reports them back through analyzeReceivedStatus.
     */
    @Override
    protected void analyzeSentCommand(String command) {
    }

    /**
     * Monitoring is asked for only on single amplifiers, in line with group addresses being
     * neither polled nor parsed.
     */
    @Override
    protected boolean needMonitor() {
        return !AHOpenWebNetBaseConnection.addressIsGroupForSound(this.address);
    }

    /**
     * Stores the new status and notifies observers with an AHObserverMessage carrying 3 and this
     * connection; repeated frames with the same status produce no notification.
     */
    private void setDeviceStatus(OpenWebNetSoundAmplifierStatus newDeviceStatus) {
        if (deviceStatus != newDeviceStatus) {
            deviceStatus = newDeviceStatus;
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(3, this));
        }
    }

    /**
     * Same pattern as setDeviceStatus for volume, using 4 in the message, so observers can tell
     * the two kinds of change apart.
     */
    private void setDeviceVolume(OpenWebNetSoundAmplifierVolume newDeviceVolume) {
        if (deviceVolume != newDeviceVolume) {
            deviceVolume = newDeviceVolume;
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(4, this));
        }
    }

    /**
     * Parses one frame. For "*16*3*#4##" the text between the leading "*" and the first "##" is
     * "16*3*#4", giving who "16", what "3", where "#4". For "*#16*#4*1*20##" it gives who "#16",
     * where "#4", dimension "1", value "20".
     */
    @Override
    protected void analyzeReceivedStatus(String message) {
        String endMessage = new String("##");
        // Frames are never parsed for group addresses, so their status and volume stay Unknown.
        if(!AHOpenWebNetBaseConnection.addressIsGroupForSound(this.address)) {

            String startMaskMessage = new String("*");
            // Frames not starting with "*" and ending with "##" are dropped with no state change.
            if (message.startsWith(startMaskMessage) && message.endsWith(endMessage)) {
                AHRange startRange = new AHRange();
                startRange.position = message.indexOf(startMaskMessage);
                startRange.length = startMaskMessage.length();

                AHRange endRange = new AHRange();
                endRange.position = message.indexOf(endMessage);
                endRange.length = endMessage.length();

                // The slice runs from just after the leading "*" up to, but not including, the
                // first "##".
                AHRange rangeOfMessages = new AHRange();
                rangeOfMessages.position = startRange.position + startRange.length;
                rangeOfMessages.length = endRange.position - startRange.position - startRange.length;

                // split takes a regex, so "*" is escaped to split on the literal character.
                String[] values = message.substring(rangeOfMessages.position, rangeOfMessages.position + rangeOfMessages.length).split("\\*");

                if (values.length > 0) {
                    String who = values[0];
                    // who "16" is an on/off frame and must have exactly three fields; other field
                    // counts are ignored.
                    if (who.compareTo("16") == 0) {
                        if (values.length == 3) {
                            String what = values[1];
                            String where = values[2];

                            // Only frames whose where equals realAddress exactly apply; "#4" does
                            // not match "4" or "04".
                            if (this.realAddress.compareTo(where) == 0) {
                                // Starting from the current status means an unrecognised what code
                                // keeps it as is and triggers no notification.
                                OpenWebNetSoundAmplifierStatus newDeviceStatus = this.deviceStatus;

                                // what "0" and "3" both count as on, "10" and "13" both as off;
                                // "3" and "13" are also the codes sendDeviceCommand sends for On
                                // and Off.
                                if (what.compareTo("0") == 0) {
                                    newDeviceStatus = OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusOn;
                                } else if (what.compareTo("3") == 0) {
                                    newDeviceStatus = OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusOn;
                                }
                                else if (what.compareTo("10") == 0) {
                                    newDeviceStatus = OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusOff;
                                }
                                else if (what.compareTo("13") == 0) {
                                    newDeviceStatus = OpenWebNetSoundAmplifierStatus.OpenWebNetSoundAmplifierStatusOff;
                                }

                                setDeviceStatus(newDeviceStatus);
                            }
                        }
                    }
                    else if (who.compareTo("#16") == 0) {
                        // who "#16" is a dimension reply shaped "#16*where*dimension*value"; only
                        // four-field replies of dimension "1" are read as volume.
                        if (values.length == 4) {
                            if (values[2].compareTo("1") == 0) {
                                // Unlike on/off frames, the where sits in the second field here,
                                // ahead of the dimension.
                                String where = values[1];

                                if (this.realAddress.compareTo(where) == 0) {
                                    String value = values[3];

                                    // Raw 0 gives level 0 and each following band of four gives
                                    // the next level: 1-4 to 1, 5-8 to 2, up to 29-31 to 8. For
                                    // example 20 lies in 17-20 and gives level 5. Values outside
                                    // 0-31, or not written exactly as these digits (such as "05"),
                                    // keep the current level.
                                    OpenWebNetSoundAmplifierVolume newDeviceVolume = this.deviceVolume;

                                    if (value.compareTo("0") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume0;
                                    }
                                    else if (value.compareTo("1") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume1;
                                    }
                                    else if (value.compareTo("2") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume1;
                                    }
                                    else if (value.compareTo("3") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume1;
                                    }
                                    else if (value.compareTo("4") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume1;
                                    }
                                    else if (value.compareTo("5") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume2;
                                    }
                                    else if (value.compareTo("6") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume2;
                                    }
                                    else if (value.compareTo("7") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume2;
                                    }
                                    else if (value.compareTo("8") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume2;
                                    }
                                    else if (value.compareTo("9") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume3;
                                    }
                                    else if (value.compareTo("10") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume3;
                                    }
                                    else if (value.compareTo("11") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume3;
                                    }
                                    else if (value.compareTo("12") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume3;
                                    }
                                    else if (value.compareTo("13") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume4;
                                    }
                                    else if (value.compareTo("14") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume4;
                                    }
                                    else if (value.compareTo("15") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume4;
                                    }
                                    else if (value.compareTo("16") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume4;
                                    }
                                    else if (value.compareTo("17") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume5;
                                    }
                                    else if (value.compareTo("18") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume5;
                                    }
                                    else if (value.compareTo("19") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume5;
                                    }
                                    else if (value.compareTo("20") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume5;
                                    }
                                    else if (value.compareTo("21") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume6;
                                    }
                                    else if (value.compareTo("22") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume6;
                                    }
                                    else if (value.compareTo("23") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume6;
                                    }
                                    else if (value.compareTo("24") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume6;
                                    }
                                    else if (value.compareTo("25") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume7;
                                    }
                                    else if (value.compareTo("26") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume7;
                                    }
                                    else if (value.compareTo("27") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume7;
                                    }
                                    else if (value.compareTo("28") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume7;
                                    }
                                    else if (value.compareTo("29") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume8;
                                    }
                                    else if (value.compareTo("30") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume8;
                                    }
                                    else if (value.compareTo("31") == 0) {
                                        newDeviceVolume = OpenWebNetSoundAmplifierVolume.OpenWebNetSoundAmplifierVolume8;
                                    }

                                    // Called even when no value matched; it notifies only if the
                                    // level actually differs.
                                    setDeviceVolume(newDeviceVolume);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one frame through the base connection and returns sendCommand's result. At address
     * "4", On sends "*16*3*#4##", Off "*16*13*#4##", More "*16*1001*#4##" and Less
     * "*16*1101*#4##". To matches no case, so nothing is sent and false is returned.
     */
    public boolean sendDeviceCommand(OpenWebNetSoundAmplifierCommand command) {
        boolean retValue = false;
        String aMessage;
        switch(command) {
            case OpenWebNetSoundAmplifierCommandOn: {
                aMessage = String.format("*16*3*%s##", this.realAddress);
                retValue = sendCommand(aMessage);
            }
            break;
            case OpenWebNetSoundAmplifierCommandOff: {
                aMessage = String.format("*16*13*%s##", this.realAddress);
                retValue = sendCommand(aMessage);
            }
            break;
            case OpenWebNetSoundAmplifierCommandLess: {
                aMessage = String.format("*16*1101*%s##", this.realAddress);
                retValue = sendCommand(aMessage);
            }
            break;
            case OpenWebNetSoundAmplifierCommandMore: {
                aMessage = String.format("*16*1001*%s##", this.realAddress);
                retValue = sendCommand(aMessage);
            }
            break;
        }

        return retValue;
    }

    /**
     * Returns a pair of the frame to send and the frame expected back as acknowledgement, for the
     * command in command.first. The address is resolved from sw.address with the same table as the
     * constructor. For On, Off, More and Less the acknowledgement equals the sent frame. For To
     * with address "4" and command.second "20", it sends "*#16*#4*#1*20##" and expects
     * "*#16*#4*1*20##", the same form analyzeReceivedStatus reads as a volume reply.
     */
    public static Pair<String, String> getMessageAndAck(AHSoundSystemAmplifier sw, Pair<OpenWebNetSoundAmplifierCommand, String> command) {
        Pair<String, String> retValue = null;

        String realAddress = null;
        if (sw.address.compareTo("0") == 0) {
            realAddress = "0";
        } else if (sw.address.compareTo("1") == 0) {
            realAddress = "#1";
        } else if (sw.address.compareTo("2") == 0) {
            realAddress = "#2";
        } else if (sw.address.compareTo("3") == 0) {
            realAddress = "#3";
        } else if (sw.address.compareTo("4") == 0) {
            realAddress = "#4";
        } else if (sw.address.compareTo("5") == 0) {
            realAddress = "#5";
        } else if (sw.address.compareTo("6") == 0) {
            realAddress = "#6";
        } else if (sw.address.compareTo("7") == 0) {
            realAddress = "#7";
        } else if (sw.address.compareTo("8") == 0) {
            realAddress = "#8";
        }
        else if (sw.address.length() == 2) {
            // Two-character addresses pass through unchanged, e.g. "23" stays "23".
            realAddress = sw.address.substring(0, 1) + sw.address.substring(1);
        }

        // Every constant of the command enum has a case here, so a non-null command.first always
        // yields a pair.
        switch (command.first) {
            case OpenWebNetSoundAmplifierCommandOn: {
                retValue = new Pair<>(String.format("*16*3*%s##", realAddress), String.format("*16*3*%s##", realAddress));
            }
            break;
            case OpenWebNetSoundAmplifierCommandOff: {
                retValue = new Pair<>(String.format("*16*13*%s##", realAddress), String.format("*16*13*%s##", realAddress));
            }
            break;
            case OpenWebNetSoundAmplifierCommandLess: {
                retValue = new Pair<>(String.format("*16*1101*%s##", realAddress), String.format("*16*1101*%s##", realAddress));
            }
            break;
            case OpenWebNetSoundAmplifierCommandMore: {
                retValue = new Pair<>(String.format("*16*1001*%s##", realAddress), String.format("*16*1001*%s##", realAddress));
            }
            break;
            case OpenWebNetSoundAmplifierCommandTo: {
                retValue = new Pair<>(String.format("*#16*%s*#1*%s##", realAddress, command.second), String.format("*#16*%s*1*%s##", realAddress, command.second));
            }
            break;
        }

        return retValue;
    }
}
