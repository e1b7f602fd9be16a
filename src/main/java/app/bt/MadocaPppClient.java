/*
 * Connects a PPP engine to the receiver's data paths. Correction blocks reach it in three ways: as
 * TCP data through onData, as Bluetooth frames that processMessage picks out, and as raw frames
 * sent with sendRaw while rawEnabled is set. The engine calls back onNmeaMessage. When convergence
 * is positive and the RMC check passes, that method stores a convergence sentence plus the NMEA
 * text in nmeaBuffer and sets resultCode to 0; otherwise it sets 2. readNextLine then hands out
 * the stored sentences one per call through the buffer's ByteBuffer. stopPpp detaches the engine.
 */
package app.bt;

import app.gnss.FrameHeader;
import app.gnss.RecordHeader;
import app.gnss.SentenceBuffer;
import app.tiles.NumberParser;
import jp.garmerix.drgps.gnss.ntrip.NtripDataHandler;

import java.nio.ByteBuffer;
import java.util.Locale;

import jp.co.drabefen.pppenginelib.PPPService;

public final class MadocaPppClient implements PPPService.OnNmeaMessageListener, NtripDataHandler {
  /**
   * Static, so every instance shares one engine. Null means there is no engine, and stopPpp resets
   * it to null.
   */
  public static PPPService pppService;

  public RecordHeader recordHeader;
  public SentenceBuffer nmeaBuffer;
  /**
   * Set to 0 after a qualifying RMC sentence, to 2 after any other callback, and to 1 when
   * readNextLine returns a line with valid set. processMessage returns it for most frames.
   */
  public int resultCode;
  public boolean rawEnabled;
  /**
   * Counter from the last forwarded 2/115 frame. A frame is forwarded only when its counter is
   * more than 200 past this value.
   */
  public int lastMadocaTime;
  /**
   * Becomes true once a raw frame has been sent to the engine. Until then, 2/115 frames are
   * skipped.
   */
  public boolean sessionReady;

  @Override
  public final String getGgaSentence() {
    return null;
  }

  @Override
  public final boolean onData(byte[] data, int length) {
    if (pppService != null) {
      String.format("MADOCA send QZSSL6 from TCP len=%d", length);
      pppService.sendMadoca(data, length);
      return true;
    }
    return false;
  }

  public final ByteBuffer getBuffer() {
    SentenceBuffer nmeaBuffer = this.nmeaBuffer;
    // Locks the same SentenceBuffer that readNextLine locks, so the two do not interleave.
    synchronized (nmeaBuffer) {
      return nmeaBuffer.buffer;
    }
  }

  /**
   * Emits at most three sentences (index 0 to 2) per stored batch, one per call. For example, with
   * two stored sentences the calls return their lengths, then 0. A zero return clears dataLength.
   */
  public final int readNextLine(boolean valid) {
    SentenceBuffer nmeaBuffer = this.nmeaBuffer;
    synchronized (nmeaBuffer) {
      if (nmeaBuffer.sentences != null && nmeaBuffer.index < nmeaBuffer.sentences.length && nmeaBuffer.index < 3) {
        // Append newline to the nmea sentence and then place it in the buffer
        nmeaBuffer.sentences[nmeaBuffer.index] += "\n";
        // Each line overwrites the previous one from the start of the buffer.
        nmeaBuffer.buffer.position(0);
        nmeaBuffer.buffer.put(nmeaBuffer.sentences[nmeaBuffer.index].getBytes());

        nmeaBuffer.type = 1;
        nmeaBuffer.dataLength = (short) nmeaBuffer.sentences[nmeaBuffer.index].length();

        nmeaBuffer.index = nmeaBuffer.index + 1;
      } else {
        nmeaBuffer.dataLength = 0;
      }
    }

    // Return the length of the sentence
    short messageLength = nmeaBuffer.dataLength;

    if (messageLength > 0 && valid) {
      this.resultCode = 1;
    }
    return messageLength;
  }

  public final int processMessage(ByteBuffer message, FrameHeader frameHeader) {
    if (frameHeader.type == 4 && frameHeader.getLength() == 4007) {
      return this.resultCode;
    }
    // Frames with lengthLow 1 and lengthHigh 7 skip classification and just return resultCode.
    if (frameHeader.lengthLow != 1 || frameHeader.lengthHigh != 7) {
      byte[] bytes = message.array();
      // Classify an NMEA sentence by its talker and sentence letters
      byte talker = bytes[1];
      // Stays 0 when no branch matches. Only types 1, 2 and 4 stop at the check below, so
      // unmatched frames continue to the forwarding tests.
      int messageType = 0;
      if (talker == 71) {
        byte first = bytes[3];
        if (first == 71) {
          byte second = bytes[4];
          if (second == 71) {
            messageType = 1;
          } else if (second == 83) {
            byte third = bytes[5];
            if (third == 65) {
              messageType = 8;
            } else if (third == 86) {
              messageType = 16;
            } else if (third == 84) {
              messageType = 32769;
            }
          } else if (second == 76) {
            messageType = 32;
          } else if (second == 78) {
            messageType = 64;
          }
        } else if (first == 86) {
          messageType = 2;
        } else if (first == 82) {
          messageType = 4;
        } else if (first == 84) {
          messageType = 1048577;
        } else if (first == 90) {
          messageType = 32770;
        }
      } else if (talker == 72) {
        messageType = 128;
      } else if (talker == 80) {
        byte first = bytes[2];
        if (first == 85) {
          messageType = 16384;
        } else if (first == 83) {
          messageType = 256;
        } else if (first == 82) {
          messageType = 512;
        } else if (first == 68) {
          messageType = 1024;
        }
      } else if (talker == 82) {
        messageType = 4096;
      }

      // Types 1, 2 and 4 fall through to return resultCode untouched.
      if (messageType != 1 && messageType != 2 && messageType != 4) {
        byte type = frameHeader.type;
        RecordHeader recordHeader = this.recordHeader;
        if (type == 4 && frameHeader.getLength() == 4069) {
          // Forward the QZSS L6 block to the PPP engine
          if (pppService != null) {
            // Adds 8 to dataLength so the header bytes ahead of the payload go along with it.
            pppService.sendMadoca(message.array(), frameHeader.dataLength + 8);
          }
          String.format("MADOCA1 send QZSSL6 from bluetooth isMadoca=%b len=%d offset=%d", ((recordHeader.length >> 10) & 1) == 1, frameHeader.dataLength, 8);
          return this.resultCode;
        }

        byte lengthLow = frameHeader.lengthLow;
        if (lengthLow == 2 && frameHeader.lengthHigh == 115) {
          if (!this.sessionReady) {
            return this.resultCode;
          }

          try {
            // Reads fixed fields starting at offset 6. It skips two bytes and a short, reads the
            // int counter at offset 10, skips two bytes, then reads the short at offset 16.
            message.position(6);
            message.get();
            message.get();
            message.getShort();
            recordHeader.count = message.getInt();
            message.get();
            message.get();
            recordHeader.length = message.getShort();
            int count = recordHeader.count;
            // Example: with lastMadocaTime 1000, a counter of 1150 is dropped, while 1201 is
            // forwarded and stored.
            if (count - this.lastMadocaTime > 200) {
              this.lastMadocaTime = count;
              pppService.sendMadoca(message.array(), frameHeader.dataLength + 6);
              String.format("MADOCA1 send QZSSL6 from bluetooth isMadoca=%b len=%d offset=%d", ((recordHeader.length >> 10) & 1) == 1, frameHeader.dataLength, 6);
              return this.resultCode;
            }
          } catch (Exception exception) {
            exception.getMessage();
          }
          return this.resultCode;
        }

        // Invalid headers return 2 unless they are type 4 frames with one of the listed lengths. A
        // lengthLow of 2 (paired with any lengthHigh except 115) skips the validity test.
        if (lengthLow != 2 && !frameHeader.isValid()) {
          if (frameHeader.type != 4) {
            return 2;
          }
          short blockId = frameHeader.getLength();
          if (blockId != 4017 && blockId != 4023 && blockId != 4026 && blockId != 4066) {
            return 2;
          }
        }

        int result = 2;
        if (this.rawEnabled) {
          PPPService service = pppService;
          if (service != null) {
            byte lengthHigh = frameHeader.lengthHigh;
            // Type 4 frames send 8 header bytes unless lengthHigh is 21 or 19. Every other type
            // sends 6.
            int headerSize = lengthHigh == 21 || lengthHigh == 19 || frameHeader.type != 4 ? 6 : 8;
            service.sendRaw(message.array(), frameHeader.dataLength + headerSize);
            this.sessionReady = true;
            // Valid frames keep the result 2; invalid frames that passed the length check return
            // resultCode.
            if (!frameHeader.isValid()) {
              result = this.resultCode;
            }
          }
        }
        return result;
      }
    }
    return this.resultCode;
  }

  public final void stopPpp() {
    PPPService service = pppService;
    if (service != null) {
      // The listener is removed before stop so no callback arrives during shutdown.
      service.setNmeaMessageListener(null);
      pppService.stop();
    }

    pppService = null;
    this.rawEnabled = false;
  }

  @Override
  public final void onNmeaMessage(String nmeaSentence) {
    double convergence = pppService.getConvergence();
    String.format("MADOCA Cov=%f NMEA=%s", convergence, nmeaSentence);
    SentenceBuffer nmeaBuffer = this.nmeaBuffer;
    if (convergence > 0.0) {
      // A match at index 0 is rejected as well as a missing one, so the text must have at least
      // one leading character.
      int nmeaIndex = nmeaSentence.indexOf("GNRMC");
      if (nmeaIndex > 0) {
        String[] fields = nmeaSentence.substring(nmeaIndex).split(",");
        // Field 3 is the latitude field of an RMC sentence. A positive value means a fix was
        // reported.
        if (fields.length > 3 && NumberParser.parseDouble(fields[3]) > 0.0) {
          this.resultCode = 0;
          // Locale.US keeps the decimal point in the convergence value, which is printed with five
          // decimals.
          nmeaBuffer.setSentences(String.format(Locale.US, "$GNMCV,%.5f,0*12\r\n", convergence) + nmeaSentence);
          return;
        }
      }
    } else {
      // A non-positive convergence empties the stored sentences. A positive convergence without a
      // qualifying RMC sentence leaves them unchanged but still sets 2.
      nmeaBuffer.setSentences("");
    }
    this.resultCode = 2;
  }
}
