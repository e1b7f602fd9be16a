/*
 * Shows the start of a log file named by the "filename" extra as monospace text. The "type" extra
 * picks the reader: any value but 5 prints up to 100 text lines, while 5 scans a binary stream
 * byte by byte and prints one summary line per frame found after a two-byte frame start, up to
 * 1200 frames. The binary scan reads a fixed 12-byte header into a little-endian ByteBuffer and
 * names the message from its class/id bytes or its packet number. It then skips the rest of the
 * frame using the length field. Read errors are swallowed, so the view shows whatever was
 * collected before the failure.
 */
package jp.garmerix.drgps;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.garmerix.drgps.myzox.R;

import androidx.appcompat.app.ActionBar;

public class LogView extends AppCompatActivity {

    // Android からのイベントを受けるメソッド群
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_view);
        ActionBar ab = getSupportActionBar();
        if( ab != null ) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Log viewer");
        }
    }
    /**
     * The file is read in onStart, so it is read again each time the activity returns to the
     * foreground; without the extra, nothing is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if( intent.hasExtra("filename")) {
            String fileName = intent.getStringExtra("filename");
            int fileType = intent.getIntExtra("type",0);
            // 0 is also the default when "type" is missing, so only an explicit 5 selects the
            // binary reader.
            if(fileType != 5){
                File file = new File(fileName);
                StringBuilder builder = new StringBuilder();
                BufferedReader br = null;

                try {
                    br = new BufferedReader(new FileReader(file));

                    int i = 0;
                    String line;
                    while (true) {
                        line = br.readLine();
                        if(line==null)
                            break;
                        builder.append(line);
                        builder.append('\n');
                        i++;
                        if(i==100){
                            builder.append("...\n");
                            break;
                        }
                    }
                    br.close();

                } catch (IOException e) {

                }
                // Reached after success or after any IOException; a failed open leaves the builder
                // empty and the view blank.
                TextView txtData = (TextView)findViewById(R.id.txtData);
                txtData.setText(builder.toString());
                txtData.setTypeface(Typeface.MONOSPACE);
            }
            else{
                File file = new File(fileName);
                StringBuilder builder = new StringBuilder();

                try {
                    // under12bt holds the 12 bytes that follow a two-byte frame start. buffer
                    // wraps the same array, so each new read is visible through it after a rewind,
                    // and little-endian order governs its getShort, getInt and getDouble.
                    byte[] under12bt = new byte[12];
                    ByteBuffer buffer = ByteBuffer.wrap(under12bt);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    InputStream ins = new FileInputStream(file);
                    int ch = 0;
                    int len = 0;
                    int msgId = 0;
                    int msgClass = 0;
                    double obs = 0;
                    // lineCount numbers output lines from 1 and rises once per frame handled.
                    int lineCount = 1;
                    boolean ubxFlag = false;
                    boolean nmeaFlag = false;
                    while (true) {
                        // skip bytes until a sync byte or end of file
                        ch = ins.read();
                        // At end of file ch stays -1, which clears both flags below; the read of
                        // ch2 then also returns -1, and that is what ends the loop.
                        if (ch != -1) {
                            ch &= 0xff;
                            if (ch != 181 && ch != 36)
                                continue;
                        }
                        // 181 starts a class/id frame and 36 a packet-number frame. The second
                        // byte must then match too (98 or 64); otherwise both bytes are dropped
                        // and scanning resumes.
                        ubxFlag = ch == 181;
                        nmeaFlag = ch == 36;
                        int ch2 = ins.read();
                        if (ch2 == -1)
                            break;
                        if (ubxFlag && ch2 == 98)//ubx
                        {
                            if(ins.read(under12bt,0,12)==-1)
                                break;
                            // The header bytes after the sync pair are class, id and a 16-bit
                            // little-endian length. under12bt[3] << 8 sign-extends, and the short
                            // cast keeps only 16 bits, so bytes 0x10, 0x01 give 0x0110 = 272. A
                            // high byte of 0x80 or more gives a negative len, which skips nothing
                            // below.
                            int lenlsb = under12bt[2] & 0xFF;
                            int lenmsb = under12bt[3] << 8;
                            len = (short)(lenmsb | lenlsb);
                            // The class is compared as a signed byte, which still matches the
                            // constants because each is below 0x80.
                            msgClass = under12bt[0];
                            if(msgClass==UBX_MSG_CLASS_TIM)
                            {
                                // Only the time-mark id gets a numbered label; any other TIM id
                                // still prints its length, on a line without a number.
                                if(under12bt[1]==UBX_MSG_CLASS_TIM_TM2){
                                    builder.append(lineCount);
                                    builder.append(" TIM Time mark len=");
                                }
                                builder.append(len);
                                builder.append("\n");

                            }
                            else if(msgClass == UBX_MSG_CLASS_RXM)
                            {
                                msgId = under12bt[1];
                                String satname = "";
                                if(msgId == UBX_MSG_CLASS_RXM_RAWX) {
                                    // Bytes 4 to 11 of the header, the first eight after class, id
                                    // and length, are read as a little-endian double and printed.
                                    buffer.rewind();
                                    buffer.position(4);
                                    obs = buffer.getDouble();
                                    builder.append(lineCount);
                                    builder.append(" RAW Obs data ");
                                    builder.append(obs);
                                    builder.append(" len=");
                                }
                                else if(msgId == UBX_MSG_CLASS_RXM_SFRBX) {
                                    builder.append(lineCount);
                                    builder.append(" RAW Sat navi ");
                                    // The first of those header bytes picks the constellation
                                    // name; unlisted values such as 4 print an empty name.
                                    int gnssId = under12bt[4] & 0xFF;
                                    switch (gnssId) {
                                        case 0:
                                            satname = "GPS";
                                            break;
                                        case 1:
                                            satname = "SBAS";
                                            break;

                                        case 2:
                                            satname = "Galileo";
                                            break;

                                        case 3:
                                            satname = "BeiDou";
                                            break;

                                        case 5:
                                            satname = "QZSS";
                                            break;

                                        case 6:
                                            satname = "GLONASS";
                                            break;

                                        case 7:
                                            satname = "NavIC";
                                            break;

                                        default:
                                            break;
                                    }
                                    builder.append(satname);
                                    builder.append(" len=");
                                }
                                else if(msgId==UBX_MSG_CLASS_RXM_QZSSL6) {
                                    builder.append(lineCount);
                                    builder.append(" RAW QZSS L6 len=");
                                }
                                else if(msgId==UBX_MSG_CLASS_OBS_INFO) {
                                    builder.append(lineCount);
                                    builder.append(" RAW Obs info len=");
                                }
                                // Every RXM frame ends with its length, so RXM ids not matched
                                // above print only the length, without a number.
                                builder.append(len);
                                builder.append("\n");
                                
                            }
                            else if(msgClass == UBX_MSG_CLASS_NAV)
                            {
                                msgId = under12bt[1];
                                if(msgId == UBX_MSG_CLASS_NAV_HPPOSLLH){
                                    builder.append(lineCount);
                                    builder.append(" NAV High precision geodetic pos len=");
                                }
                                else if(msgId == UBX_MSG_CLASS_NAV_PVT) {
                                    builder.append(lineCount);
                                    builder.append(" NAV PVT pos velocity time len=");
                                }
                                builder.append(len);
                                builder.append("\n");
                            }
                            else{
                                builder.append(lineCount);
                                builder.append(" UNKNOWN class=");
                                builder.append(under12bt[0]);
                                builder.append("id");
                                builder.append(under12bt[1]);
                                builder.append(" len=");
                                builder.append(len);
                                builder.append("\n");
                                len = 0;
                            }
                            // Twelve bytes after the sync pair are already read, so skipping len -
                            // 6 more ends len + 6 bytes past the pair, which covers class, id,
                            // length, the payload and two trailing bytes. With len 272 that is 266
                            // more reads, and a len of 6 or less skips nothing.
                            if(len > 0) {
                                for(int l = 0;l<len-6;l++) {
                                    ins.read();
                                }
                            }
                            lineCount++;

                        }
                        else if(nmeaFlag && ch2==64){
                            if(ins.read(under12bt,0,12)==-1)
                                break;
                            // In a packet-number frame the 12 bytes are read as little-endian
                            // shorts.
                            buffer.rewind();
                            // skip the leading header field
                            buffer.getShort();
                            // The low 13 bits of the second short are the packet number, and the
                            // third short, masked to 0..65535, is the length. For example, bytes
                            // 0xBB, 0x0F give 0x0FBB = 4027.
                            int pid=buffer.getShort() & 0x1FFF;
                            len=buffer.getShort() & 0xFFFF;
                            if (pid==4027) {
                                builder.append(lineCount);
                                builder.append(" RAW Obs data ");
                                // getInt reads bytes 6 to 9, after the three shorts, and the
                                // result is divided by 1000, so 1500000 prints as 1500.0.
                                obs=(double)buffer.getInt()/1000.0;
                                builder.append(obs);
                            }
                            else if(pid==4020) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("SBAS");
                            }
                            else if(pid==4017) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("GPS");
                            }
                            else if(pid==4018) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("GPS2");
                            }
                            else if(pid==4019) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("GPS5");
                            }
                            else if(pid==4022) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("Galileo5");
                            }
                            else if(pid==4023) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("Galileo");
                            }
                            else if(pid==4026) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("GLONASS");
                            }
                            else if(pid==4047) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("Beidou");
                            }
                            else if(pid==4066) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("QZSS");
                            }
                            else if(pid==4068) {
                                builder.append(lineCount);
                                builder.append(" RAW Sat navi ");
                                builder.append("QZSS5");
                            }
                            else {
                                // Unknown packets print their own length line and set len to 0, so
                                // the shared block below neither repeats the length nor skips
                                // bytes.
                                builder.append(lineCount);
                                builder.append(" UNKNOWN id=");
                                builder.append(pid);
                                builder.append(" len=");
                                builder.append(len);
                                builder.append("\n");
                                len = 0;
                            }
                            // Known packets get their length appended here, and then len - 14
                            // bytes are skipped on top of the 12 already read; len 100 reads 86
                            // more bytes.
                            if(len>0){
                                builder.append(" len=");
                                builder.append(len);
                                builder.append("\n");
                                for(int l = 0;l<len-14;l++) {
                                    ins.read();
                                }
                            }
                            lineCount++;
                        }
                        // This check runs on every pass, but lineCount moves only when a frame is
                        // handled, so the limit trips right after the 1200th frame.
                        if(lineCount == 1201){
                            builder.append("...\n");
                            break;
                        }

                    }

                    ins.close();
                } catch (Exception e) {

                }
                // As in the text branch, the view is filled even when an exception stopped the
                // scan partway.
                TextView txtData = (TextView)findViewById(R.id.txtData);
                txtData.setText(builder.toString());
                txtData.setTypeface(Typeface.MONOSPACE);
            }
        }
    }

    /**
     * Class constants are compared with under12bt[0] and message id constants with under12bt[1] in
     * a class/id frame; each id is checked only inside its own class branch.
     */
    final private static int UBX_MSG_CLASS_NAV = 0x01;
    final private static int UBX_MSG_CLASS_NAV_HPPOSLLH = 0x14;
    final private static int UBX_MSG_CLASS_NAV_PVT= 0x07;
    final private static int UBX_MSG_CLASS_TIM = 0x0d;
    final private static int UBX_MSG_CLASS_TIM_TM2 = 0x03;
    final private static int UBX_MSG_CLASS_RXM = 0x02;
    final private static int UBX_MSG_CLASS_RXM_RAWX = 0x15;
    final private static int UBX_MSG_CLASS_RXM_SFRBX = 0x13;
    final private static int UBX_MSG_CLASS_RXM_QZSSL6 = 0x73;
    final private static int UBX_MSG_CLASS_OBS_INFO = 0x70;





    /**
     * The Up arrow enabled in onCreate closes the viewer through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return  true;
        }
        else
            return super.onContextItemSelected(item);
    }
}
