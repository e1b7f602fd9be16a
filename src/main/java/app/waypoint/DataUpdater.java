/*
 * Draws incoming receiver data into the shared DisplayViews, with one DataUpdater per data kind.
 * Kind 0 takes a GpsFix and fills the position, fix, accuracy, altitude and time fields. Kind 1
 * takes a HeaderParser and drives the attitude cube, compass, level and hold-status beeps. Any
 * other kind takes an EpochStatus and fills a sensor or detail grid. Values arrive through the
 * androidx Observer callback onChanged, which hands each one to update, where the kind picks the
 * cast and the branch. Kind 0 stores the fix status byte in DisplayViews.statusFlags and the epoch
 * branch reads it to colour its grid, so that colour follows the latest fix.
 */
package app.waypoint;

import android.content.Context;
import android.media.ToneGenerator;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.camera.task.TaskRunnable;
import app.gnss.EpochStatus;
import app.gnss.GpsFix;
import app.gnss.HeaderParser;
import app.gnss.ObservableSource;
import app.maps.parcel.GridCoord;
import app.misc.DispatchHolder;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.GeoidGrid;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.view.LevelView;

/**
 * Holds nothing but its kind and the views, so the three instances built by DisplayViews share all
 * display state through that one object.
 */
public final class DataUpdater implements Observer {
    /**
     * Chooses the cast and branch in update: 0 expects a GpsFix, 1 a HeaderParser, and any other
     * value an EpochStatus; a source of the wrong type fails the cast with ClassCastException.
     */
    public final int kind;
    public final DisplayViews views;

    public DataUpdater(DisplayViews views, int kind) {
        this.kind = kind;
        this.views = views;
    }

    @Override
    public final void onChanged(Object data) {
        // Every case makes the same call, so the kind only matters inside update.
        switch (this.kind) {
            case 0:
                this.update((ObservableSource) data);
                break;
            case 1:
                this.update((ObservableSource) data);
                break;
            default:
                this.update((ObservableSource) data);
        }
    }

    public final void update(ObservableSource source) {
        switch (this.kind) {
            case 0: {
                GpsFix fix = (GpsFix) source;
                views.statusFlags = fix.statusByte;
                // When set, bits 5 and 6 of modeFlags choose the mode; for example modeFlags 0x40
                // gives (64 >> 5) & 3 = 2. A zero field, or zero in those two bits, falls back to
                // diffMode.
                if (fix.modeFlags != 0) {
                    switch (fix.modeFlags >> 5 & 3) {
                        case 1:
                            views.gpsMode = 1;
                            break;
                        case 2:
                            views.gpsMode = 2;
                            break;
                        case 3:
                            views.gpsMode = 3;
                            break;
                        default:
                            views.gpsMode = fix.diffMode;
                    }
                } else {
                    views.gpsMode = fix.diffMode;
                }

                String datum = "  (" + fix.getDatumName() + ")";
                views.pageMode = 0;
                Context context = views.latitudeLabel.getContext();
                views.titleText.setText(context.getString(R.string.NaviTitle) + datum);
                views.fixModeText.setText(GpsFix.describeFix(fix.fixFlags));
                views.fixText.setText(GpsFix.fixTypeName(fix.fixFlags));
                views.satelliteCountText.setText(String.format("%d", fix.satelliteCount));
                // All five colours are reset first, so highlights from the previous fix do not
                // linger once their status bits clear.
                views.accuracyText.setTextColor(views.normalTextColor);
                views.latitudeText.setTextColor(views.normalTextColor);
                views.longitudeText.setTextColor(views.normalTextColor);
                views.ellipsoidAltitudeText.setTextColor(views.normalTextColor);
                views.fixText.setTextColor(views.normalTextColor);
                // The test reads back the text just set from fixTypeName, so it relies on that
                // method returning exactly FIXED, FLOAT or PPP.
                if (views.fixText.getText().toString().equals("FIXED")) {
                    // titleBuilder is reused for each FIXED fix and cleared first; it becomes
                    // fixText's content until a later plain setText replaces it.
                    SpannableStringBuilder builder = views.titleBuilder;
                    builder.clear();
                    views.fixText.setTextColor(-16711936);
                    builder.append(GpsFix.fixTypeName(fix.fixFlags).concat(" "));
                    builder.append("(" + String.format("%.1f", fix.diffAge) + ")");
                    ForegroundColorSpan[] spans = views.spans;
                    // the correction age gets the second span once it exceeds 10
                    builder.setSpan(fix.diffAge > 10.0F ? spans[1] : spans[0], 6, builder.length(), 33);
                    views.fixText.setText(builder);
                } else if (views.fixText.getText().toString().equals("FLOAT")
                        || views.fixText.getText().toString().equals("PPP")) {
                    views.fixText.setTextColor(-2450944);
                }

                // Bit 9 of fixFlags gates the full readout; without it, only a position whose bits
                // 8 to 15 equal 5 is drawn, and every other field gets a placeholder.
                if ((fix.fixFlags & 512) > 0) {
                    if (fix.hasVelocity) {
                        views.coordinatesText.setText(String.format("%.3f / %.3f", fix.accuracy, fix.verticalAccuracy));
                    } else {
                        views.coordinatesText.setText("- / -");
                    }

                    views.velocityText.setText(String.format("%.1f / %.1f / %.1f", fix.hdop, fix.vdop, fix.pdop));
                    // Read before formatCoordinates, because that call may fill dispatch.first;
                    // comparing before and after catches the first zone assignment, so labels are
                    // rebuilt once rather than on each fix.
                    boolean zoneKnown = views.dispatch.first != null;
                    GridCoord coord = views.dispatch.formatCoordinates(fix.latitude, fix.longitude);
                    // the first UTM fix gives the zone that the labels name
                    if (!zoneKnown && views.dispatch.first != null) {
                        views.updateLabels(context);
                    }
                    views.latitudeText.setText(coord.x);
                    views.longitudeText.setText(coord.y);
                    // For example, a speed of 10 is shown as 36.00.
                    views.speedText.setText(String.format("%.2f", fix.speed * 3.6F));
                    views.accuracyText.setText(String.format("%.2f", fix.bearing));
                    views.dopText.setText(String.format("%.2f", fix.bearingAccuracy));
                    // Status bits 1, 2 and 0 highlight the position pair, the ellipsoid-height
                    // field and accuracyText in turn; the resets above restore the normal colour
                    // otherwise.
                    if ((fix.statusByte & 2) != 0) {
                        views.latitudeText.setTextColor(-16711936);
                        views.longitudeText.setTextColor(-16711936);
                    }

                    if ((fix.statusByte & 4) != 0) {
                        views.ellipsoidAltitudeText.setTextColor(-16711936);
                    }

                    if ((fix.statusByte & 1) != 0) {
                        views.accuracyText.setTextColor(-16711936);
                    }

                    // Altitude needs both bits 8 and 9; bit 9 alone still shows position but puts
                    // placeholders in the altitude, velocity and ellipsoid fields.
                    if ((fix.fixFlags & 768) == 768) {
                        boolean extended = fix.hasExtendedFlag();
                        DispatchHolder dispatch = views.dispatch;
                        GeoidGrid geoidGrid;
                        // 999.0 means that no geoid height is available
                        double geoidHeight;
                        // A local geoid height is used only when the config is enabled, the fix
                        // lacks the extended flag and a grid is present in dispatch.third; the
                        // assignment inside the condition runs only after the first two tests
                        // pass.
                        if (((CoordinateConfig) dispatch.fourth).enabled && !extended
                                && (geoidGrid = (GeoidGrid) dispatch.third) != null) {
                            geoidHeight = geoidGrid.interpolate(fix.latitude, fix.longitude);
                        } else {
                            geoidHeight = 999.0D;
                        }

                        StringBuilder label = new StringBuilder();
                        if (geoidHeight != 999.0D) {
                            // For example, altitude 45.200 with a grid height of 36.700 shows
                            // 8.500.
                            views.ellipsoidAltitudeText.setText(String.format("%.3f", fix.altitude - geoidHeight));
                            label.append(context.getText(R.string.Altitude)).append(" (").append(GeoidGrid.getDatasetName()).append(")");
                        } else {
                            // Without a grid value, the fix's own geoidSeparation is shown; the
                            // label then names the grid dataset only when the extended flag is
                            // set, and EGM96 otherwise.
                            views.ellipsoidAltitudeText.setText(String.format("%.3f", fix.geoidSeparation));
                            if (extended) {
                                label.append(context.getText(R.string.Altitude)).append(" (").append(GeoidGrid.getDatasetName()).append(")");
                            } else {
                                label.append(context.getText(R.string.Altitude)).append(" (EGM96 Geoid)");
                            }
                        }

                        views.altitudeLabel.setText(label.toString());
                        views.altitudeText.setText(String.format("%.3f", fix.altitude));
                    } else {
                        views.altitudeText.setText("--");
                        views.velocityText.setText("--");
                        views.ellipsoidAltitudeText.setText("--");
                        views.altitudeText.setText("--");
                    }
                } else {
                    // For example, fixFlags 0x500 fails the bit 9 test above, but its bits 8 to 15
                    // equal 5, so position and altitude are still drawn.
                    if ((fix.fixFlags >> 8 & 255) == 5) {
                        GridCoord coord = views.dispatch.formatCoordinates(fix.latitude, fix.longitude);
                        views.latitudeText.setText(coord.x);
                        views.longitudeText.setText(coord.y);
                        views.altitudeText.setText(String.format("%.3f", fix.altitude));
                    } else {
                        views.latitudeText.setText("--");
                        views.longitudeText.setText("--");
                        views.altitudeText.setText("--");
                    }

                    views.ellipsoidAltitudeText.setText("--");
                    views.speedText.setText("--");
                    views.coordinatesText.setText("--");
                    views.accuracyText.setText("--");
                    views.dopText.setText("--");
                    views.velocityText.setText("--");
                }

                // A time needs both a non-zero timestamp and bit 18 (0x40000) of fixFlags; the
                // shared Date is reset in place, not allocated per fix.
                if (fix.timestampMs != 0L && (fix.fixFlags & 262144) > 0) {
                    Date date = views.currentDate;
                    date.setTime(fix.timestampMs);
                    SimpleDateFormat format = views.dateFormat;
                    views.timeText.setText(format.format(date).toString());
                } else {
                    views.timeText.setText("--");
                }
                return;
            }
            case 1:
                // Cleared at the start of each attitude update, so it stays true only while the
                // latest status reports tilt correction.
                views.tiltCorrecting = false;
                // Nothing is drawn or sounded while the level panel is hidden (0 is View.VISIBLE);
                // prevFlags then keeps its last value, and the next edge test is judged against
                // it.
                if (views.levelPanel.getVisibility() == 0) {
                    HeaderParser header = (HeaderParser) source;
                    boolean holdTone;
                    boolean tiltTone;
                    CubeRenderer attitude;
                    // The attitude work needs both the GL view and the renderer; without them
                    // neither tone can fire.
                    if (views.glView != null && (attitude = views.sensorData) != null) {
                        // Raw fields are scaled by 1/100000, for example 4512345 becomes 45.12345;
                        // yaw feeds the compass, and the level takes angleZ then angleY.
                        float yaw = attitude.angleX = header.lengthField / 100000.0F;
                        attitude.angleY = header.sequenceNumber / 100000.0F;
                        attitude.angleZ = header.timeStamp / 100000.0F;
                        views.compass.setSensorData(yaw);
                        LevelView levelView = views.levelView;
                        if (levelView != null) {
                            levelView.setSensorValues((double) views.sensorData.angleZ, (double) views.sensorData.angleY);
                        }

                        // Rendering is requested after all three angles are stored, so the next
                        // frame draws the new attitude.
                        views.glView.requestRender();
                        // Bits 0, 1 and 2 of flagsByte highlight yaw, roll and pitch in turn; each
                        // field gets a colour on both paths.
                        if ((header.flagsByte & 1) > 0) {
                            views.yawText.setTextColor(-16711936);
                        } else {
                            views.yawText.setTextColor(views.normalTextColor);
                        }

                        if ((header.flagsByte & 2) > 0) {
                            views.rollText.setTextColor(-16711936);
                        } else {
                            views.rollText.setTextColor(views.normalTextColor);
                        }

                        if ((header.flagsByte & 4) > 0) {
                            views.pitchText.setTextColor(-16711936);
                        } else {
                            views.pitchText.setTextColor(views.normalTextColor);
                        }

                        views.yawText.setText(String.format("Y:%4.2f", views.sensorData.angleX));
                        views.rollText.setText(String.format("R:%4.2f", views.sensorData.angleY));
                        views.pitchText.setText(String.format("P:%4.2f", views.sensorData.angleZ));
                        // Bits 8 to 15 of checksumShort form the status byte and its low byte an
                        // orientation value; statusLow is kept in prevFlags for the next update's
                        // edge tests.
                        int status = header.checksumShort >> 8;
                        int statusLow = status & 255;
                        // Bit 5 switches between a hold-state word and an orientation readout;
                        // within the hold state, bit 2 wins over bit 1, and bit 1 over bit 3.
                        if ((status & 32) > 0) {
                            String holdText;
                            if ((status & 4) > 0) {
                                views.holdStatusText.setTextColor(-256);
                                holdText = "THolding ";
                                holdTone = false;
                                tiltTone = false;
                            } else if ((status & 2) > 0) {
                                views.holdStatusText.setTextColor(-256);
                                // beep only when the hold has just started
                                holdTone = (views.prevFlags & 2) == 0;
                                holdText = "SHolded ";
                                tiltTone = false;
                            } else if ((status & 8) > 0) {
                                views.holdStatusText.setTextColor(-2450944);
                                // Beeps when the previous status had bit 2 set; for example,
                                // prevFlags 0x24 followed by status 0x28 gives a tilt tone.
                                tiltTone = (views.prevFlags & 4) > 0;
                                views.tiltCorrecting = true;
                                holdText = "TiltCorr";
                                holdTone = false;
                            } else {
                                views.holdStatusText.setTextColor(-16711936);
                                holdText = "NONE";
                                holdTone = false;
                                tiltTone = false;
                            }

                            views.holdStatusText.setText(holdText);
                        } else {
                            // Mask 231 covers bits 0 to 2 and 5 to 7; the grey case needs all of
                            // them clear, and any other mix keeps the previous colour.
                            if ((status & 1) > 0) {
                                views.holdStatusText.setTextColor(views.normalTextColor);
                            } else if ((status & 4) > 0) {
                                views.holdStatusText.setTextColor(-16711936);
                            } else if ((status & 231) == 0) {
                                views.holdStatusText.setTextColor(-12303292);
                            }

                            // The low byte maps 0 to 255 onto 0 to 360 and is truncated, so 128
                            // gives 180; L and B mark bits 3 and 4.
                            views.holdStatusText.setText(String.format("O:%d%s%s",
                                    (int) ((header.checksumShort & 255) / 255.0D * 360.0D),
                                    (status & 8) > 0 ? "L" : "",
                                    (status & 16) > 0 ? "B" : ""));
                            holdTone = false;
                            tiltTone = false;
                        }

                        views.prevFlags = statusLow;
                    } else {
                        holdTone = false;
                        tiltTone = false;
                    }

                    ToneGenerator toneGenerator = views.toneGenerator;
                    // The tilt tone comes first, though the branches above never set both flags.
                    if (tiltTone) {
                        toneGenerator.startTone(44, 1000);
                    } else if (holdTone) {
                        toneGenerator.startTone(41, 1000);
                    }

                    // A TaskRunnable of kind 3, holding this updater, runs one second later,
                    // matching the 1000 ms tone length.
                    if (tiltTone || holdTone) {
                        views.handler.postDelayed(new TaskRunnable(3, this), 1000L);
                    }
                }
                return;
            default: {
                EpochStatus epoch = (EpochStatus) source;
                // With bit 5 clear and a version other than -1, only the compact sensor grid is
                // filled, and only while its panel is visible; otherwise the detail grid is
                // filled.
                if ((epoch.flags & 32) == 0 && epoch.version != -1) {
                    if (views.sensorPanel.getVisibility() == 0) {
                        // Each value joins a whole part and hundredths, for example week 12 and
                        // hour 34 give 12.34, which the one-decimal format shows as 12.3.
                        double value1 = (double) epoch.week + (double) epoch.hour / 100.0D;
                        double value2 = (double) epoch.timeOfWeek + (double) epoch.minute / 100.0D;
                        double value3 = (double) epoch.leapSeconds + (double) epoch.second / 100.0D;
                        double value4 = (double) epoch.clockBias + (double) epoch.fractionSecond / 100.0D;
                        views.diffLatText.setText(String.format("%.1f", value1));
                        views.diffLonText.setText(String.format("%.1f", value2));
                        views.diffAltText.setText(String.format("%.1f", value3));
                        views.diffVelText.setText(String.format("%.1f", value4));
                        views.diffHdgText.setText(String.format("%.1f", epoch.fixType / 100000.0D));
                    }
                } else {
                    views.gridText1.setTextColor(views.normalTextColor);
                    views.gridText2.setTextColor(views.normalTextColor);
                    views.gridText3.setTextColor(views.normalTextColor);
                    views.gridText4.setTextColor(views.normalTextColor);
                    views.gridText5.setTextColor(views.normalTextColor);
                    // statusFlags is written by the fix updater, so this highlight follows the
                    // most recent GpsFix, not this epoch.
                    if ((views.statusFlags & 2) > 0) {
                        views.gridText1.setTextColor(-16711936);
                        views.gridText2.setTextColor(-16711936);
                        views.gridText3.setTextColor(-16711936);
                        views.gridText4.setTextColor(-16711936);
                        views.gridText5.setTextColor(-16711936);
                    }

                    double value1 = (double) epoch.week + (double) epoch.hour / 100.0D;
                    double value2 = (double) epoch.timeOfWeek + (double) epoch.minute / 100.0D;
                    double value3 = (double) epoch.leapSeconds + (double) epoch.second / 100.0D;
                    double value4 = (double) epoch.clockBias + (double) epoch.fractionSecond / 100.0D;
                    // Shown here and hidden again only by clearValues.
                    views.detailPanel.setVisibility(View.VISIBLE);
                    views.gridText1.setText(String.format("%.1f", value1));
                    views.gridText2.setText(String.format("%.1f", value2));
                    views.gridText3.setText(String.format("%.1f", value3));
                    views.gridText4.setText(String.format("%.1f", value4));
                    views.gridText5.setText(String.format("%.1f", epoch.fixType / 100000.0D));
                    views.distanceText.setText(String.format("%.1f", epoch.measurementCount / 100000.0D));
                    // Status text and ratio change only when bit 5 or bit 10 is set; for version
                    // -1 without those bits they keep their previous text.
                    if ((epoch.flags & 32) > 0 || (epoch.flags & 1024) > 0) {
                        views.statusText.setText(epoch.describeFlags());
                        // The count check avoids a division by zero; for example, 9 of 12 shows
                        // 9/12 (75.0%).
                        if (epoch.satelliteCount > 0) {
                            views.satelliteRatio.setText(String.format("%d/%d (%.1f%%)", epoch.ephemerisCount, epoch.satelliteCount,
                                    epoch.ephemerisCount * 100.0D / epoch.satelliteCount));
                        } else {
                            views.satelliteRatio.setText("-");
                        }
                    }
                }
                return;
            }
        }
    }
}
