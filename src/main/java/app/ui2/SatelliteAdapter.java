/*
 * Supplies one satellite row at a time from satelliteData, a private NmeaParser snapshot. setData
 * fills that snapshot by copying records, store, count and channel counts from a live parser while
 * holding its lock. getView builds a monospace line with a constellation letter and subtype, two
 * numeric fields and then one code per matched signal. Each code may be coloured by finding a
 * signalRules satellite with the same prn and elevation. The four bar graph slots hold the channel
 * itself in slot 0 and later signals' CNO in slots 1 to 3. The bars, text builder and spans are
 * fields reused by every getView call.
 */
package app.ui2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gnss.ChannelState;
import app.gnss.NmeaParser;
import app.gnss.SatelliteEntry;
import app.gnss.SatelliteListParser;
import app.gnss.SignalMeasurement;

import java.util.ArrayList;

import jp.garmerix.drgps.myzox.R;
import jp.garmerix.drgps.view.BarGraph;

/**
 * BaseAdapter that supplies one row per satellite.
 *
 * Each row shows the satellite label, its signals (colored by the signal
 * rules) and a CNO bar graph.
 */
public final class SatelliteAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Four bar slots for BarGraph: index 0 is the channel, indexes 1 to 3 are later signals.
     */
    public int[] barColors;
    public int[] barValues;

    /**
     * Only its satellites list is read, under that list's own lock, in getView.
     */
    public SatelliteListParser signalRules;
    public NmeaParser satelliteData;

    /**
     * Indexed by signal position and then status group.
     */
    public ForegroundColorSpan[][] colorSpans;
    public SpannableStringBuilder textBuilder;
    /**
     * Status group per signal position, used to pick a span from colorSpans.
     */
    public int[] spanKinds;

    // Span colour per signal status group found in signalRules: 1 for status 0 or 2, 2 for 1, 3 for
    // 4 and 4 for 9 (index 0 is no colour).
    public static final int[] STATUS_COLORS = {0, Color.RED, Color.YELLOW, Color.MAGENTA, Color.GRAY};

    public SatelliteAdapter(android.content.Context context) {
        inflater = LayoutInflater.from(context);
        barColors = new int[4];
        barValues = new int[4];
        signalRules = new SatelliteListParser();
        satelliteData = new NmeaParser();
        textBuilder = new SpannableStringBuilder();
        spanKinds = new int[4];
        // one span object per signal slot and status, because a span can mark only one range
        colorSpans = new ForegroundColorSpan[4][STATUS_COLORS.length];
        // k starts at 1 because group 0 means uncoloured and needs no span.
        for (int i = 0; i < 4; i++) {
            for (int k = 1; k < STATUS_COLORS.length; k++) {
                colorSpans[i][k] = new ForegroundColorSpan(STATUS_COLORS[k]);
            }
        }
    }

    // Copies the given parser's state into satelliteData while holding its lock
    public final void setData(NmeaParser value) {
        // Records are cleared first so channels from an earlier copy do not remain.
        NmeaParser data = satelliteData;
        synchronized (value) {
            data.records.clear();
            try {
                // Only the first satelliteCount records are copied, each into a new ChannelState,
                // so later changes to the live parser's channels do not reach the snapshot.
                for (int i = 0; i < value.satelliteCount; i++) {
                    ChannelState state = new ChannelState();
                    state.copyFrom((ChannelState) value.records.get(i));
                    data.records.add(state);
                }
                data.store.copyFrom(value.store);
                data.satelliteCount = value.satelliteCount;
                for (int i = 0; i < 7; i++) {
                    data.channelCounts[i] = value.channelCounts[i];
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getCount() {
        // 衛星の数
        return (satelliteData != null) ? satelliteData.satelliteCount : 0;
    }

    @Override
    public Object getItem(int position) {
        return (satelliteData != null) ? satelliteData.getRecord(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return (satelliteData != null) ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.satellites_list_line, null);
        }
        try {
            final BarGraph graph = (BarGraph) view.findViewById(R.id.graphCno);
            final TextView text = (TextView) view.findViewById(R.id.txtValue);

            text.setTypeface(Typeface.MONOSPACE);

            // Only the values are zeroed here; barColors keeps earlier entries until assigned
            // below.
            barValues[3] = 0;
            barValues[2] = 0;
            barValues[1] = 0;
            barValues[0] = 0;
            // clear also drops the spans set for the previous row.
            textBuilder.clear();

            final ChannelState channel = (ChannelState) getItem(position);

            // For a null channel the header stays empty and the graph is not updated, so a
            // recycled row keeps its old bars.
            String lineHead0 = "";
            if (channel != null) {
                lineHead0 = "";
                // Types 0 to 7 map to a letter, and other types give none; subtype is masked to an
                // unsigned 0 to 255 value.
                switch (channel.type) {
                    case 0: lineHead0 = "G"; break;
                    case 1: lineHead0 = "S"; break;
                    case 2: lineHead0 = "E"; break;
                    case 3: lineHead0 = "B"; break;
                    case 4: lineHead0 = "I"; break;
                    case 5: lineHead0 = "Q"; break;
                    case 6: lineHead0 = "R"; break;
                    case 7: lineHead0 = "N"; break;
                }
                lineHead0 += Integer.toString(channel.subtype & 0xFF) + " ";

                String p1 = "-";
                // Values outside -180 to 360 show "-"; %4s right-aligns each field plus its space,
                // so 45 becomes " 45 ".
                if (channel.count >= -180 && channel.count <= 360) {
                    p1 = Integer.toString(channel.count);
                }

                String p2 = "-";
                if (channel.code >= -90 && channel.code <= 90) {
                    p2 = Integer.toString(channel.code);
                }
                textBuilder.append(String.format("%4s", p1 + " "));
                textBuilder.append(String.format("%4s", p2 + " "));

                // A tracked channel gets a green bar; otherwise slot 2 is red, slot 3 yellow,
                // slots 4 to 7 cyan and any other slot dark gray.
                if (channel.tracked) {
                    barColors[0] = Color.GREEN;
                } else {
                    switch (channel.slot) {
                        case 2:
                            barColors[0] = Color.RED;
                            break;
                        case 3:
                            barColors[0] = Color.YELLOW;
                            break;

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            if (channel.tracked) {
                                barColors[0] = Color.GREEN;
                            } else {
                                barColors[0] = Color.CYAN;
                            }
                            break;
                        default:
                            barColors[0] = Color.DKGRAY;
                            break;
                    }
                }

                // The bar value for slot 0 is the channel's group as 0 to 255.
                barValues[0] = channel.group & 0xFF;

                // With no measurements stored, the flag text goes into the header and a fixed code
                // is shown, "2I" for type 3 and "1C" otherwise, with no colouring.
                if (satelliteData.store.measurements.size() == 0) {
                    lineHead0 += channel.describeFlags();
                    textBuilder.append((channel.type == 3 ? "2I" : "1C") + " ");
                } else {
                    ArrayList<SignalMeasurement> signals = channel.findMatches(satelliteData.store);

                    if (channel.type == 2 && channel.subtype == 31) {
                        channel.subtype = 31;
                    }
                    // i also indexes the four-slot barColors, barValues, spanKinds and colorSpans
                    // arrays.
                    for (int i = 0; i < signals.size(); i++) {
                        final SignalMeasurement cl = signals.get(i);

                        spanKinds[i] = 0;
                        if (signalRules != null) {
                            // prn is worked out from type and signal type: type 0 gives 1 for 0x01
                            // and 2 for 0x11 or 0x19; type 2 gives 5 for 0x01 or 0x1C and 4 for
                            // 0x19; type 5 gives 6 for 0x01 and 7 for 0x19. Any other pair stays
                            // 0.
                            int prn = 0;

                            switch (channel.type) {
                                case 0:
                                    if (cl.signalType == 0x01) {
                                        prn = 0x01;
                                    } else if (cl.signalType == 0x11 || cl.signalType == 0x19) {
                                        prn = 0x02;
                                    }
                                    break;

                                case 2:
                                    if (cl.signalType == 0x01 || cl.signalType == 0x1C) {
                                        prn = 0x05;
                                    } else if (cl.signalType == 0x19) {
                                        prn = 0x04;
                                    }
                                    break;

                                case 5:
                                    if (cl.signalType == 0x01) {
                                        prn = 0x6;
                                    } else if (cl.signalType == 0x19) {
                                        prn = 0x07;
                                    }
                                    break;
                            }

                            // The first entry that matches both prn and elevation (the channel's
                            // subtype) decides the group, and the break ends the scan; snr is
                            // narrowed to a byte before the switch.
                            synchronized (signalRules.satellites) {
                                for (int s = 0; s < signalRules.satellites.size(); s++) {
                                    SatelliteEntry sat = (SatelliteEntry) signalRules.satellites.get(s);
                                    if (prn == sat.prn) {
                                        if (channel.subtype == sat.elevation) {
                                            // 仰角も一致している
                                            byte snr = (byte) sat.snr;
                                            switch (snr) {
                                                case 0:
                                                    spanKinds[i] = 1;
                                                    break;
                                                case 1:
                                                    spanKinds[i] = 2;
                                                    break;
                                                case 2:
                                                    spanKinds[i] = 1;
                                                    break;
                                                case 4:
                                                    spanKinds[i] = 3;
                                                    break;
                                                case 9:
                                                    spanKinds[i] = 4;
                                                    break;
                                                default:
                                                    spanKinds[i] = 0;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        int spanStart = 0;
                        // Slot 0 turns green when the first signal has flag 0x08; otherwise a
                        // green bar becomes cyan, so a tracked channel whose first signal lacks
                        // the flag shows cyan.
                        if (i == 0) {
                            barColors[i] = ((cl.flags & 0x08) > 0) ? Color.GREEN : barColors[i] ==
                                    Color.GREEN ? Color.CYAN : barColors[i];
                        } else {
                            // 信号ごとの色とCNO
                            barColors[i] = cl.colorFor(channel.tracked);
                            // Later signals set both colour and CNO value for their own slot.
                            barValues[i] = cl.cno & 0xFF;
                        }
                        // Each flagged signal appends its correction letter, so two signals with
                        // source 0x03 add "DD".
                        if ((cl.flags & 0x08) > 0) {
                            switch (cl.corrSource) {
                                case 0x01:
                                    lineHead0 += "S";
                                    break;
                                case 0x08:
                                    lineHead0 += "C";
                                    break;
                                case 0x03:
                                    lineHead0 += "D";
                                    break;
                                case 0x04:
                                    lineHead0 += "R";
                                    break;
                                case 0x05:
                                    lineHead0 += "Q";
                                    break;
                                case 0x06:
                                    lineHead0 += "M";
                                    break;
                                default:
                                    lineHead0 += "";
                                    break;
                            }
                        }

                        // The span covers the code but not its trailing space, and exclusive
                        // bounds keep later appended text uncoloured.
                        spanStart = textBuilder.length();
                        textBuilder.append(cl.signalCode() + " ");
                        if (spanKinds[i] > 0) {
                            textBuilder.setSpan(colorSpans[i][spanKinds[i]], spanStart, textBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }
                }
                graph.setColors(barColors[0], barColors[1], barColors[2], barColors[3]);
                graph.setValues(barValues[0], barValues[1], barValues[2], barValues[3]);
            }
            // The header is inserted last so that letters added in the signal loop are included;
            // %-9s pads it, e.g. "G12 D" becomes "G12 D    ", and existing spans shift with the
            // text.
            textBuilder.insert(0, String.format("%-9s", lineHead0));
            text.setText(textBuilder);

        } catch (Exception e) {
            // An exception leaves the row as filled up to that point.
            e.getStackTrace();
        }
        return view;
    }
}
