/*
 * Configures a receiver over BLE, mostly by writing ASCII command lines through sendCommand. Each
 * UbxConfigurator override turns ReceiverSettings into one or more commands covering tracked and
 * used signals, positioning mode, RTCM output, numbered output streams for NMEA, PVT, status and
 * raw data, and reset sequences. buildConstellationList supplies the signal set for several
 * commands: a reduced set when L5 is off or rzsDcMode is on, a fuller one otherwise. The firmware
 * suffix, the port block and the resets instead encode binary messages into the transport buffer
 * and transmit them. onAfterConfigure runs position, mode and poll steps in that order.
 */
package app.bt;

import app.ble.firmware.BleTransport;
import app.gnss.BinaryMessage;
import app.gnss.FirmwareVersionMessage;
import app.gnss.UbxConfigBlockMessage;
import app.session.ReceiverTransport;

import java.nio.ByteBuffer;
import java.util.Locale;

public final class ReceiverConfigurator extends UbxConfigurator {

  /**
   * Whole seconds become "sec" plus the count, anything else "msec" plus the milliseconds. For
   * example, 1000 gives "sec1", 2500 gives "msec2500", and 0 gives "sec0".
   */
  public static String formatInterval(int intervalMs) {
    String interval;
    if (intervalMs % 1000 == 0) {
      interval = String.format("sec%d", intervalMs / 1000);
    } else {
      interval = String.format("msec%d", intervalMs);
    }

    return interval.trim();
  }

  @Override
  public final void sendFirmwareSuffix() {
    FirmwareVersionMessage message = new FirmwareVersionMessage();
    message.messageId = -85;
    message.flag = 1;
    String fileName;
    if (((ReceiverSettings) this.settings).serviceFlags.rzsDcMode) {
      fileName = "mosaic-CLAS-4.14.10.1.suf";
    } else {
      fileName = "mosaic-X5-4.14.10.1.suf";
    }

    // Clear the 64-byte name field before copying the file name in
    byte[] payload = message.payload;
    for (int index = 0; index < 64; ++index) {
      payload[index] = 0;
    }

    byte[] nameBytes = fileName.getBytes();
    System.arraycopy(nameBytes, 0, payload, 0, nameBytes.length);
    message.encode(((BleTransport) this.transport).buffer, false);

    // The buffer is encoded once and then transmitted five times unchanged.
    for (int attempt = 0; attempt < 5; ++attempt) {
      ((BleTransport) this.transport).transmit(true);
    }
  }

  @Override
  public final void sendModeConfig() {
    ReceiverSettings settings = (ReceiverSettings) this.settings;
    if ((settings.messageFilter.serialRawMask & 0x14000) != 0) {
      boolean rwsGpsOnly = settings.rwsGpsOnly;
    }

    String command;
    if (settings.receiverState.isRover()) {
      this.sendCommand("setRTCMv3Formatting, 0," + this.buildConstellationList(!settings.freqL5, settings.serviceFlags.rzsDcMode) + "\r\n");
      ConnectionConfig state = settings.receiverState;
      if (state.rtcm1008Out) {
        command = "setRTCMv3Output, COM1, RTCM1005+RTCM1008";
      } else {
        command = "setRTCMv3Output, COM1, RTCM1005";
      }

      // rtcmVersion 1 selects the older message numbers. Any other value selects the MSM set,
      // where useMsm7Out swaps each constellation's message for its higher-numbered variant.
      if (state.rtcmVersion == 1) {
        command += "+RTCM1004";
        if (settings.glonassEnabled) {
          command += "+RTCM1012";
        }
      } else {
        command += "+RTCM1075";
        if (settings.gnssGpsFlag) {
          if (!settings.receiverState.useMsm7Out) {
            command += "+RTCM1115";
          } else {
            command += "+RTCM1117";
          }
        }

        if (settings.glonassEnabled) {
          if (!settings.receiverState.useMsm7Out) {
            command += "+RTCM1085";
          } else {
            command += "+RTCM1087";
          }

          command += "+RTCM1230";
        }

        if (settings.galileoEnabled) {
          if (!settings.receiverState.useMsm7Out) {
            command += "+RTCM1095";
          } else {
            command += "+RTCM1097";
          }
        }

        if (settings.beidouEnabled) {
          if (!settings.receiverState.useMsm7Out) {
            command += "+RTCM1125";
          } else {
            command += "+RTCM1127";
          }
        }
      }

      this.sendCommand(command + "\r\n");
      if (settings.receiverState.rtcm1008Out) {
        command = "setRTCMv3Interval, RTCM1005|6+RTCM1007|8+RTCM1230, ";
      } else {
        command = "setRTCMv3Interval, RTCM1005|6+RTCM1230, ";
      }

      // epochCode is appended unchanged as the interval argument.
      this.sendCommand(command + settings.receiverState.epochCode + "\r\n");
    }

    // When isRover() is false, RTCMv3 is left out of COM1's data mode and RTCM output is switched
    // off. Otherwise RTCMv3 is added to the mode.
    if (!((ReceiverSettings) this.settings).receiverState.isRover()) {
      this.sendCommand("setDataInOut, COM1, auto, SBF+NMEA\r\n");
      command = "setRTCMv3Output, COM1, none\r\n";
    } else {
      command = "setDataInOut, COM1, auto, SBF+NMEA+RTCMv3\r\n";
    }

    this.sendCommand(command);
  }

  @Override
  public final void sendMeasureConfig() {
  }

  @Override
  public final void sendFixedPosition() {
    ConnectionConfig state = ((ReceiverSettings) this.settings).receiverState;
    boolean staticMode = state.surveyInMode;
    boolean fixedBase = state.isRover() && !state.surveyInMode;

    String command;
    if (staticMode || fixedBase) {
      if (staticMode) {
        command = "spm, Static, StandAlone, auto\r\n";
      } else {
        this.sendCommand(String.format(Locale.US, "sspg, Geodetic1, %.9f, %.9f, %.4f\r\n", ((ReceiverSettings) this.settings).receiverState.tmodeLat, ((ReceiverSettings) this.settings).receiverState.tmodeLon, ((ReceiverSettings) this.settings).receiverState.tmodeHeight));
        command = "spm, Static, StandAlone, Geodetic1\r\n";
      }
    } else {
      this.sendCommand("sdca, 400.0, 60.0, 0.0, 600.0\r\n");
      this.sendCommand("setNetworkRTKConfig, VRS\r\n");
      command = "spm, Rover, StandAlone+SBAS+DGPS+RTK \r\n";
    }

    this.sendCommand(command);
  }

  @Override
  public final void setScreenState(boolean first, boolean second) {
  }

  /**
   * Example: withoutL5 true, clasMode false, GLONASS only gives
   * "GPSL1CA+GPSL2PY+GPSL2C+GLOL1CA+GLOL2CA". clasMode also drops GPSL2C from the reduced set.
   */
  public final String buildConstellationList(boolean withoutL5, boolean clasMode) {
    ReceiverSettings settings = (ReceiverSettings) this.settings;
    String signals;
    if (withoutL5 || clasMode) {
      signals = "GPSL1CA+";
      if (clasMode) {
        signals += "GPSL2PY";
      } else {
        signals += "GPSL2PY+GPSL2C";
      }

      if (settings.gnssGpsFlag) {
        signals += "+QZSL1CA+QZSL2C";
      }

      if (settings.glonassEnabled) {
        signals += "+GLOL1CA+GLOL2CA";
      }

      if (settings.galileoEnabled) {
        signals += "+GALL1BC+GALE5b";
      }

      if (settings.beidouEnabled) {
        signals += "+BDSB1I+BDSB2I+BDSB3I";
      }

      if (settings.sbasEnabled) {
        signals += "+GEOL1";
      }
    } else {
      if (settings.gnssGpsFlag) {
        signals = "GPSL1CA+GPSL2PY+GPSL2C+GPSL5+QZSL1CA+QZSL2C+QZSL5";
      } else {
        signals = "GPSL1CA+GPSL2PY+GPSL2C+GPSL5";
      }

      if (settings.glonassEnabled) {
        signals += "+GLOL1CA+GLOL2CA+GLOL3";
      }

      if (settings.galileoEnabled) {
        String galileoE5b;
        // With ntripSrvOnWifi set, the full set leaves out GALE5b.
        if (settings.ntripSrvOnWifi) {
          galileoE5b = "";
        } else {
          galileoE5b = "+GALE5b";
        }

        signals = signals + "+GALL1BC+GALE5a" + galileoE5b;
      }

      if (settings.beidouEnabled) {
        signals += "+BDSB1I+BDSB2I+BDSB3I";
      }

      if (settings.sbasEnabled) {
        signals += "+GEOL1+GEOL5";
      }
    }

    // Removes a leading plus so the list can follow a comma directly.
    if (signals.length() > 0 && signals.charAt(0) == '+') {
      signals = signals.substring(1);
    }

    return signals;
  }

  @Override
  public final int sendMeasurementConfig() {
    boolean withoutL5 = !((ReceiverSettings) this.settings).freqL5;
    String trackingCommand = "snt, " + this.buildConstellationList(withoutL5, ((ReceiverSettings) this.settings).serviceFlags.rzsDcMode);
    if (((ReceiverSettings) this.settings).serviceFlags.rzsDcMode) {
      trackingCommand += "+QZSL6";
    }

    this.sendCommand(trackingCommand + "\r\n");

    String usageCommand = "snu, " + this.buildConstellationList(withoutL5, ((ReceiverSettings) this.settings).serviceFlags.rzsDcMode);
    ReceiverSettings settings = (ReceiverSettings) this.settings;
    if (settings.serviceFlags.rzsDcMode && settings.qzssClas) {
      usageCommand += "+QZSL6";
    }

    String command = usageCommand + "\r\n";
    this.sendCommand(command);
    if (((ReceiverSettings) this.settings).serviceFlags.rzsDcMode) {
      this.sendCommand("setCLASCrustalDeformation, off\r\n");
      ReceiverSettings clasSettings = (ReceiverSettings) this.settings;
      if (clasSettings.qzssClas && !clasSettings.receiverState.isRover()) {
        command = "scls, auto, L6D\r\n";
      } else {
        command = "scls, auto, L6E\r\n";
      }
    }

    this.sendCommand(command);
    this.sendCommand(String.format("sem, all, %d\r\n", ((ReceiverSettings) this.settings).ubxMinElevation));
    this.sendCommand(String.format("scm, all, %d\r\n", ((ReceiverSettings) this.settings).ubxCnoThreshold));
    return 1;
  }

  @Override
  public final void setPowerSave(boolean enabled) {
    String interval = formatInterval(1000);
    String command;
    if (!enabled) {
      command = "sso, Stream3, COM1, none, off \r\n";
    } else {
      command = String.format("sso, Stream3, COM1, BaseVectorGeod, %s \r\n", interval);
    }

    this.sendCommand(command);
  }

  @Override
  public final void setNavSatRate(boolean enabled) {
    boolean active = ((ReceiverSettings) this.settings).messageFilter.getActiveInterval() > 0;
    String interval = formatInterval(1000);
    String stream7Command;
    if (!enabled && !active) {
      this.sendCommand("sso, Stream2,COM1,none,off \r\n");
      stream7Command = "sso, Stream7,COM1,none,off \r\n";
    } else if (((ReceiverSettings) this.settings).messageFilter.enabled) {
      this.sendCommand(String.format("sso,Stream2,COM1,ChannelStatus+DOP,%s\r\n", interval));
      stream7Command = String.format("sso,Stream7,COM1,MeasEpoch,%s\r\n", formatInterval(((ReceiverSettings) this.settings).messageFilter.rate));
    } else {
      this.sendCommand(String.format("sso,Stream2,COM1,MeasEpoch+ChannelStatus+DOP,%s\r\n", interval));
      stream7Command = "sso,Stream7,COM1,none,off \r\n";
    }

    this.sendCommand(stream7Command);
  }

  @Override
  public final void setNavPvtRate(boolean enabled) {
    String interval = formatInterval(((ReceiverSettings) this.settings).messageFilter.rate);
    this.sendCommand(String.format("sso, Stream1, COM1, PVTGeodetic, %s \r\n", interval));
    this.sendCommand("setGalOSNMAUsage,loose\r\n");
  }

  @Override
  public final short readNaviRate() {
    return 0;
  }

  @Override
  public final void checkVersion(String label, boolean enabled, boolean forced) {
    ReceiverTransport transport = this.receiver;
    transport.setMode(enabled, forced, (byte) 1);
    if (enabled) {
      this.sendPoll();
    }

    transport.setMode(enabled, forced, (byte) 2);
  }

  @Override
  public final boolean checkFirmwareVersion() {
    return true;
  }

  @Override
  public final void sendSignalRates() {
    this.setNavSatRate(true);
    ReceiverConfig filter = ((ReceiverSettings) this.settings).messageFilter;
    ReceiverSettings settings = (ReceiverSettings) this.settings;
    String command;
    if (filter.scaleInterval(filter.rawRateBit0) == 0 && !settings.ntripSrvOnWifi && !settings.sasAuth) {
      command = "sso, Stream6, COM1, none, off \r\n";
    } else {
      boolean rawRateSet = filter.scaleInterval(filter.rawRateBit0) > 0;
      String signals;
      if (settings.gnssGpsFlag && rawRateSet || settings.ntripSrvOnWifi || settings.sasAuth) {
        signals = "sso, Stream6, COM1, GPSRawCA+QZSRawL1CA";
      } else {
        signals = "sso, Stream6, COM1, GPSRawCA";
      }

      if (settings.glonassEnabled && rawRateSet || settings.ntripSrvOnWifi) {
        signals += "+GLORawCA";
      }

      if (settings.galileoEnabled && rawRateSet || settings.ntripSrvOnWifi || settings.sasAuth) {
        signals += "+GALRawINAV";
      }

      if (settings.sbasEnabled && rawRateSet) {
        signals += "+GEORawL1";
      }

      if (settings.beidouEnabled && rawRateSet) {
        signals += "+BDSRaw";
      }

      if (settings.serviceFlags.rzsDcMode && (settings.sasAuth || settings.qzssMadoca) && !settings.qzssClas) {
        signals += "+QZSRawL6";
      }

      if (settings.sasAuth && settings.freqL5 && !settings.serviceFlags.rzsDcMode) {
        signals += "+GALRawFNAV+GPSRawL5+QZSRawL5";
      }

      command = signals + ", OnChange \r\n";
    }

    this.sendCommand(command);
  }

  @Override
  public final int sendPortConfig(int port, boolean enabled) {
    return 0;
  }

  @Override
  public final void sendSaveConfig(int mode) {
    if (mode == 1) {
      if (((ReceiverSettings) this.settings).serviceFlags.rzsDcMode) {
        this.sendCommand("scls, auto, L6E, on\r\n");
      }

      ReceiverSettings settings = (ReceiverSettings) this.settings;
      // The current flags are saved in locals so the second pass can restore them after the first
      // pass ran with only GPS-family signals.
      settings.gpsEnabled = false;
      boolean galileo = settings.galileoEnabled;
      boolean glonass = settings.glonassEnabled;
      boolean beidou = settings.beidouEnabled;
      boolean qzss = settings.gnssGpsFlag;
      settings.galileoEnabled = false;
      settings.beidouEnabled = false;
      settings.glonassEnabled = false;
      settings.gnssGpsFlag = false;
      this.sendMeasurementConfig();
      BleTransport.sleep(500);
      settings = (ReceiverSettings) this.settings;
      settings.gpsEnabled = true;
      settings.galileoEnabled = galileo;
      settings.beidouEnabled = beidou;
      settings.glonassEnabled = glonass;
      settings.gnssGpsFlag = qzss;
      this.sendMeasurementConfig();
      this.sendCommand("exeResetNavFilter, all \r\n");
      this.sendCommand("exeResetNavFilter, all \r\n");
      this.sendCommand("setNetworkRTKConfig, VRS\r\n");
    } else if (mode != 4 && mode != 2) {
      if (mode == 8) {
        String resetCommand = String.format("exeResetReceiver, Hard, Config\r\n");
        this.sendCommand(resetCommand);
        BinaryMessage resetMessage = this.receiver.createMessage(16384);
        resetMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).transmit(true);
      }

    } else {
      String resetCommand = String.format("exeResetReceiver, Hard, none\r\n");
      this.sendCommand(resetCommand);
      if (this.receiver.boardConnected) {
        BinaryMessage resetMessage = this.receiver.createMessage(16384);
        resetMessage.encode(((BleTransport) this.transport).buffer, false);
        ((BleTransport) this.transport).transmit(true);
      }
    }
  }

  @Override
  public final void sendStopNav() {
  }

  @Override
  public final void sendPowerSaveConfig() {
  }

  @Override
  public final void sendNavConfig() {
    this.setNavPvtRate(true);
  }

  @Override
  public final void sendTimingConfig() {
    ReceiverSettings settings = (ReceiverSettings) this.settings;
    String dynamicsName = "Static";
    byte dynamics = settings.navDynamics;
    String model;
    if (dynamics != 0) {
      if (dynamics != 8) {
        if (dynamics != 2) {
          if (dynamics != 3) {
            model = "Automotive";
          } else {
            model = "Quasistatic";
          }
        } else {
          model = "Static";
        }
      } else {
        model = "UAV";
      }
    } else {
      model = "Pedestrian";
    }

    if (!settings.receiverState.isRover()) {
      dynamicsName = model;
    }

    this.sendCommand("setReceiverDynamics, Moderate, " + dynamicsName + "\r\n");
  }

  @Override
  public final int checkAntennaStatus() {
    return 0;
  }

  @Override
  public final void sendNavSettings() {
    ReceiverSettings settings = (ReceiverSettings) this.settings;
    ReceiverConfig filter = settings.messageFilter;
    String command;
    if (settings.nmeaSettings.code >= 64) {
      command = "snv, v4x\r\n";
    } else {
      command = "snv, v3x\r\n";
    }

    this.sendCommand(command);
    if (((ReceiverSettings) this.settings).nmeaSettings.useGpId) {
      command = "snti, GP\r\n";
    } else {
      command = "snti, GN\r\n";
    }

    this.sendCommand(command);
    byte rmcRate = filter.scaleInterval(filter.rateBit2);
    String slowSentences = "";
    String fastSentences;
    if (rmcRate > 0) {
      fastSentences = "" + String.format("+RMC");
    } else {
      fastSentences = "";
    }

    if (filter.scaleInterval(filter.rateBit5) > 0) {
      fastSentences = fastSentences + String.format("+GLL");
    }

    // GGA is also enabled whenever sendGgaMode is positive, even if its own rate bit is zero.
    if (filter.scaleInterval(filter.rateBit0) > 0 || ((ReceiverSettings) this.settings).receiverState.sendGgaMode > 0) {
      fastSentences = fastSentences + String.format("+GGA");
    }

    if (filter.scaleInterval(filter.rateBit1) > 0) {
      fastSentences = fastSentences + String.format("+VTG");
    }

    if (filter.scaleInterval(filter.rateBit6) > 0) {
      fastSentences = fastSentences + String.format("+GNS");
    }

    if (fastSentences.length() == 0) {
      command = "sno, Stream4, COM1, none, off \r\n";
    } else {
      // Example: RMC and GGA enabled at rate 1000 give "sno, Stream4, COM1, RMC+GGA, sec1".
      command = String.format("sno, Stream4, COM1, %s, %s\r\n", fastSentences.substring(1), formatInterval(((ReceiverSettings) this.settings).messageFilter.rate));
    }

    this.sendCommand(command);
    if (filter.scaleInterval(filter.rateBit3) > 0) {
      slowSentences = "" + String.format("+GSA");
    }

    if (filter.scaleInterval(filter.rateBit4) > 0) {
      slowSentences = slowSentences + String.format("+GSV");
    }

    if (filter.scaleInterval(filter.rateBit16) > 0) {
      slowSentences = slowSentences + String.format("+GST");
    }

    if (filter.scaleInterval(filter.rateBit17) > 0) {
      slowSentences = slowSentences + String.format("+ZDA");
    }

    if (slowSentences.length() == 0) {
      command = "sno, Stream5, COM1, none, off \r\n";
    } else {
      command = String.format("sno, Stream5, COM1, %s, sec1\r\n", slowSentences.substring(1));
    }

    this.sendCommand(command);
    // When this flag is set, channel B's baud rate, stop bits, data bits and parity go out as one
    // binary config block instead of a text command.
    if (((ReceiverSettings) this.settings).rwsGlonassOnly) {
      UbxConfigBlockMessage configMessage = new UbxConfigBlockMessage(0);
      configMessage.addIntItem(1079181313, ((ReceiverSettings) this.settings).nmeaChannelB.baudRate);
      configMessage.addByteItem(((ReceiverSettings) this.settings).nmeaChannelB.stopBits, 542310402);
      configMessage.addByteItem(((ReceiverSettings) this.settings).nmeaChannelB.dataBits, 542310403);
      configMessage.addByteItem(((ReceiverSettings) this.settings).nmeaChannelB.parity, 542310404);
      configMessage.encode(((BleTransport) this.transport).buffer, false);
      ((BleTransport) this.transport).transmit(true);
    }
  }

  @Override
  public final void onAfterConfigure() {
    this.sendFixedPosition();
    this.sendModeConfig();
    this.sendPollRequest(((ReceiverSettings) this.settings).buildFlagMask());
  }

  @Override
  public final void onByte(byte value) {
  }

  /**
   * clear resets the position to 0, so the byte count passed on is the command's encoded length. A
   * command longer than the buffer's capacity makes put throw BufferOverflowException.
   */
  public final void sendCommand(String command) {
    ByteBuffer buffer = ((BleTransport) this.transport).buffer;
    buffer.clear();
    buffer.rewind();
    buffer.put(command.getBytes());
    ((BleTransport) this.transport).writeBytes(buffer.position(), true);
  }

  public ReceiverConfigurator(ReceiverSettings settings, BleTransport transport) {
    super(settings, transport);
  }
}
