package app.maps.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import androidx.camera.extensions.internal.sessionprocessor.g_2;
import com.bumptech.glide.c_2;

import app.verify.NmeaParser;
import app.verify.VerifyResult;

import mapmodel.BitmapDescriptor;
import mapmodel.CapSpec;
import mapmodel.MarkerData;
import mapmodel.PatternItem;
import mapmodel.PolylineData;
import mapmodel.StyleSpec;
import mapmodel.StyledSpan;
import mapmodel.TileProviderHolder;

import accounts.IntentResult;
import accounts.ItemGroup;
import accounts.ItemWrapper;
import accounts.NamedList;

import config.Configuration2;

import settings.SettingsData;

import geometry.BoundingBox;

import values.ParcelableValue;

import wrapper.ObjectWrapper;
import wrapper.ObjectWrapperStub;

import status.StatusResult;

import java.util.ArrayList;
import java.util.Locale;

public final class MapParcelCreator implements Parcelable.Creator {

    // Writes each field of the request under its parcel field id.
    public static void writeServiceRequest(ServiceRequest request, Parcel parcel, int flags) {
        int objectHeaderPosition = c_2.I(parcel, 20293);

        c_2.K(parcel, 1, 4);
        int versionCode = request.versionCode;
        parcel.writeInt(versionCode);

        c_2.K(parcel, 2, 4);
        int clientVersion = request.clientVersion;
        parcel.writeInt(clientVersion);

        c_2.K(parcel, 3, 4);
        int realClientVersion = request.realClientVersion;
        parcel.writeInt(realClientVersion);

        c_2.F(parcel, 4, request.packageName);

        c_2.D(parcel, 5, request.callbackBinder);

        c_2.G(parcel, 6, request.extraScopes, flags);

        c_2.B(parcel, 7, request.extraArgs);

        c_2.E(parcel, 8, request.extraAccount, flags);

        c_2.G(parcel, 10, request.requiredFeatures, flags);

        c_2.G(parcel, 11, request.optionalFeatures, flags);

        c_2.K(parcel, 12, 4);
        int tryDefaultAccount = request.tryDefaultAccount ? 1 : 0;
        parcel.writeInt(tryDefaultAccount);

        c_2.K(parcel, 13, 4);
        int authApiVersion = request.authApiVersion;
        parcel.writeInt(authApiVersion);

        c_2.K(parcel, 14, 4);
        int waitForFIDL = request.waitForFIDL ? 1 : 0;
        parcel.writeInt(waitForFIDL);

        c_2.F(parcel, 15, request.connectionInfo);

        c_2.J(parcel, objectHeaderPosition);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (this.kind) {
            case 0:  {
                int validate = g_2.K(source);
                int versionCode = 0;
                VerifyResult connectionResult = null;
                IBinder resolveAccountBinder = null;
                boolean saveDefaultAccount = false;
                boolean isSaveDefaultAccountSet = false;
                while (source.dataPosition() < validate) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            versionCode = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            resolveAccountBinder = g_2.A(source, headerEdge);
                            break;
                        case 3:
                            connectionResult = (VerifyResult) g_2.l(source, headerEdge,
                                    VerifyResult.CREATOR);
                            break;
                        case 4:
                            saveDefaultAccount = g_2.w(source, headerEdge);
                            break;
                        case 5:
                            isSaveDefaultAccountSet = g_2.w(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, validate);
                return new AuthAccountResponse(versionCode, resolveAccountBinder, connectionResult,
                        saveDefaultAccount, isSaveDefaultAccountSet);
            }
            case 1: {
                int end = g_2.K(source);
                int gValue = 0;
                boolean wValue = false;
                boolean xValue = false;
                int yValue = 0;
                int zValue = 0;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            gValue = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            wValue = g_2.w(source, headerEdge);
                            break;
                        case 3:
                            xValue = g_2.w(source, headerEdge);
                            break;
                        case 4:
                            yValue = g_2.B(source, headerEdge);
                            break;
                        case 5:
                            zValue = g_2.B(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new ConnectionConfig(gValue, wValue, xValue, yValue, zValue);
            }
            case 2: {
                int end = g_2.K(source);
                NmeaParser[] features = null;
                Bundle extras = null;
                int count = 0;
                TelemetryData telemetryData = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            extras = g_2.i(source, headerEdge);
                            break;
                        case 2:
                            features = (NmeaParser[]) g_2.n(source, headerEdge, NmeaParser.CREATOR);
                            break;
                        case 3:
                            count = g_2.B(source, headerEdge);
                            break;
                        case 4:
                            telemetryData = (TelemetryData) g_2.l(source, headerEdge,
                                    TelemetryData.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                ExtraParams extraParams = new ExtraParams();
                extraParams.extras = extras;
                extraParams.features = features;
                extraParams.count = count;
                extraParams.telemetryData = telemetryData;
                return extraParams;
            }
            case 3:  {
                int recycle = g_2.K(source);
                ConnectionConfig hValue = null;
                boolean iValue = false;
                boolean jValue = false;
                int[] kValue = null;
                int lValue = 0;
                int[] mValue = null;
                while (source.dataPosition() < recycle) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            hValue = (ConnectionConfig) g_2.l(source, headerEdge,
                                    ConnectionConfig.CREATOR);
                            break;
                        case 2:
                            iValue = g_2.w(source, headerEdge);
                            break;
                        case 3:
                            jValue = g_2.w(source, headerEdge);
                            break;
                        case 4:
                            int kValueEdge = g_2.C(source, headerEdge);
                            int dataPositionChecker = source.dataPosition();
                            if (kValueEdge == 0) {
                                kValue = null;
                                break;
                            }
                            kValue = source.createIntArray();
                            source.setDataPosition(dataPositionChecker + kValueEdge);
                            break;
                        case 5:
                            lValue = g_2.B(source, headerEdge);
                            break;
                        case 6:
                            int mValueEdge = g_2.C(source, headerEdge);
                            int dataPositionChecker2 = source.dataPosition();
                            if (mValueEdge == 0) {
                                mValue = null;
                                break;
                            }
                            mValue = source.createIntArray();
                            source.setDataPosition(dataPositionChecker2 + mValueEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, recycle);
                return new TelemetryData(hValue, iValue, jValue, kValue, lValue, mValue);
            }
            case 4: {
                int validate = g_2.K(source);
                int versionCode = 0;
                int clientVersion = 0;
                int realClientVersion = 0;
                String packageName = null;
                IBinder callbackBinder = null;
                Scope[] extraScopes = ServiceRequest.DEFAULT_SCOPES;
                Bundle extraArgs = new Bundle();
                NmeaParser[] requiredFeatures = ServiceRequest.DEFAULT_FEATURES;
                NmeaParser[] optionalFeatures = requiredFeatures;
                boolean tryDefaultAccount = false;
                int authApiVersion = 0;
                boolean waitForFIDL = false;
                String connectionInfo = null;
                Account extraAccount = null;
                while (source.dataPosition() < validate) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            versionCode = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            clientVersion = g_2.B(source, headerEdge);
                            break;
                        case 3:
                            realClientVersion = g_2.B(source, headerEdge);
                            break;
                        case 4:
                            packageName = g_2.m(source, headerEdge);
                            break;
                        case 5:
                            callbackBinder = g_2.A(source, headerEdge);
                            break;
                        case 6:
                            extraScopes = (Scope[]) g_2.n(source, headerEdge, Scope.CREATOR);
                            break;
                        case 7:
                            extraArgs = g_2.i(source, headerEdge);
                            break;
                        case '\b':
                            extraAccount = (Account) g_2.l(source, headerEdge,
                                    Account.CREATOR);
                            break;
                        case '\n':
                            requiredFeatures = (NmeaParser[]) g_2.n(source, headerEdge,
                                    NmeaParser.CREATOR);
                            break;
                        case '\u000b':
                            optionalFeatures = (NmeaParser[]) g_2.n(source, headerEdge,
                                    NmeaParser.CREATOR);
                            break;
                        case '\f':
                            tryDefaultAccount = g_2.w(source, headerEdge);
                            break;
                        case '\r':
                            authApiVersion = g_2.B(source, headerEdge);
                            break;
                        case 14:
                            waitForFIDL = g_2.w(source, headerEdge);
                            break;
                        case 15:
                            connectionInfo = g_2.m(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                    }
                }
                g_2.p(source, validate);
                return new ServiceRequest(versionCode, clientVersion, realClientVersion, packageName, callbackBinder, extraScopes, extraArgs, extraAccount, requiredFeatures, optionalFeatures, tryDefaultAccount, authApiVersion, waitForFIDL, connectionInfo);
            }
            case 5: {
                int end = g_2.K(source);
                int hTemp = 0;
                int iTemp = 0;
                PendingIntent jTemp = null;
                String kTemp = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            iTemp = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            hTemp = g_2.B(source, headerEdge);
                            break;
                        case 3:
                            jTemp = (PendingIntent) g_2.l(source, headerEdge,
                                    PendingIntent.CREATOR);
                            break;
                        case 4:
                            kTemp = g_2.m(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new VerifyResult(iTemp, hTemp, jTemp, kTemp);
            }
            case 6: {
                int end = g_2.K(source);
                int code = 0;
                long value = -1;
                String name = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            name = g_2.m(source, headerEdge);
                            break;
                        case 2:
                            code = g_2.B(source, headerEdge);
                            break;
                        case 3:
                            g_2.O(source, headerEdge, 8);
                            value = source.readLong();
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new NmeaParser(code, value, name);
            }
            case 7: {
                int end = g_2.K(source);
                Status status = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            status = (Status)
                                    g_2.l(source, headerEdge, Status.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new StatusResult(status);
            }
            case 8: {
                int end = g_2.K(source);
                float aaValue = 0;
                LatLng bbValue = null;
                float ccValue = 0;
                float ddValue = 0;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            bbValue = (LatLng) g_2.l(source, headerEdge, LatLng.CREATOR);
                            break;
                        case 3:
                            ccValue = g_2.y(source, headerEdge);
                            break;
                        case 4:
                            aaValue = g_2.y(source, headerEdge);
                            break;
                        case 5:
                            ddValue = g_2.y(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new CameraPosition(bbValue, ccValue, aaValue, ddValue);
            }
            case 9: {
                int jTempEdge = g_2.K(source);
                float lTemp = 0;
                int mTemp = 0;
                int nTemp = 0;
                boolean oTemp = false;
                TileProviderHolder pTemp = null;
                while (source.dataPosition() < jTempEdge) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            lTemp = g_2.y(source, headerEdge);
                            break;
                        case 3:
                            mTemp = g_2.B(source, headerEdge);
                            break;
                        case 4:
                            nTemp = g_2.B(source, headerEdge);
                            break;
                        case 5:
                            oTemp = g_2.w(source, headerEdge);
                            break;
                        case 6:
                            pTemp = (TileProviderHolder) g_2.l(source, headerEdge,
                                    TileProviderHolder.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, jTempEdge);
                return new StyleSpec(lTemp, mTemp, nTemp, oTemp, pTemp);
            }
            case 10: {
                int end = g_2.K(source);
                double eValue = 0;
                StyleSpec fValue = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            fValue = (StyleSpec) g_2.l(source, headerEdge, StyleSpec.CREATOR);
                            break;
                        case 3:
                            g_2.O(source, headerEdge, 8);
                            eValue = source.readDouble();
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new StyledSpan(fValue, eValue);
            }
            case 11: {
                int end = g_2.K(source);
                int gValue = 0;
                BitmapDescriptor wValue = null;
                Float xValue = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            gValue = g_2.B(source, headerEdge);
                            break;
                        case 3:
                            IBinder binder = g_2.A(source, headerEdge);
                            if (binder == null) {
                                wValue = null;
                            } else {
                                ObjectWrapper wrapper = ObjectWrapperStub.fromBinder(binder);
                                wValue = new BitmapDescriptor(wrapper);
                            }
                            break;
                        case 4:
                            xValue = g_2.z(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                    }
                }
                g_2.p(source, end);
                return new CapSpec(gValue, wValue, xValue);
            }
            case 12: {
                int end = g_2.K(source);
                LatLng centerLatlng = null;
                LatLng viewpoint = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            centerLatlng = (LatLng)
                                    g_2.l(source, headerEdge, LatLng.CREATOR);
                            break;
                        case 3:
                            viewpoint = (LatLng)
                                    g_2.l(source, headerEdge, LatLng.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new LatLngBounds(centerLatlng, viewpoint);
            }
            case 13: {
                int end = g_2.K(source);
                double latitude = 0;
                double longitude = 0;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            g_2.O(source, headerEdge, 8);
                            latitude = source.readDouble();
                            break;
                        case 3:
                            g_2.O(source, headerEdge, 8);
                            longitude = source.readDouble();
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new LatLng(latitude, longitude);
            }
            case 14: {
                int gValueEdge = g_2.K(source);
                LatLng aValue = null;
                String bValue = null;
                String cValue = null;
                IBinder iconBinder = null;
                float eValue = 0;
                float fValue = 0;
                boolean gValue = false;
                boolean wValue = false;
                boolean xValue = false;
                float yValue = 0;
                float zValue = 0.5f;
                float aaValue = 0;
                float bbValue = 1;
                float iValue = 0;
                int jValue = 0;
                int kValue = 0;
                IBinder viewBinder = null;
                String lValueValue = null;
                float mValue = 0;
                while (source.dataPosition() < gValueEdge) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            aValue = (LatLng)
                                    g_2.l(source, headerEdge, LatLng.CREATOR);
                            break;
                        case 3:
                            bValue = g_2.m(source, headerEdge);
                            break;
                        case 4:
                            cValue = g_2.m(source, headerEdge);
                            break;
                        case 5:
                            iconBinder = g_2.A(source, headerEdge);
                            break;
                        case 6:
                            eValue = g_2.y(source, headerEdge);
                            break;
                        case 7:
                            fValue = g_2.y(source, headerEdge);
                            break;
                        case '\b':
                            gValue = g_2.w(source, headerEdge);
                            break;
                        case '\t':
                            wValue = g_2.w(source, headerEdge);
                            break;
                        case '\n':
                            xValue = g_2.w(source, headerEdge);
                            break;
                        case '\u000b':
                            yValue = g_2.y(source, headerEdge);
                            break;
                        case '\f':
                            zValue = g_2.y(source, headerEdge);
                            break;
                        case '\r':
                            aaValue = g_2.y(source, headerEdge);
                            break;
                        case 14:
                            bbValue = g_2.y(source, headerEdge);
                            break;
                        case 15:
                            iValue = g_2.y(source, headerEdge);
                            break;
                        case 17:
                            jValue = g_2.B(source, headerEdge);
                            break;
                        case 18:
                            viewBinder = g_2.A(source, headerEdge);
                            break;
                        case 19:
                            kValue = g_2.B(source, headerEdge);
                            break;
                        case 20:
                            lValueValue = g_2.m(source, headerEdge);
                            break;
                        case 21:
                            mValue = g_2.y(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, gValueEdge);
                MarkerData qValue = new MarkerData();
                qValue.anchorU = 0.5f;
                qValue.anchorV = 1.0f;
                qValue.visible = true;
                qValue.flat = false;
                qValue.rotation = 0.0f;
                qValue.infoWindowAnchorU = 0.5f;
                qValue.infoWindowAnchorV = 0.0f;
                qValue.alpha = 1.0f;
                qValue.displayPriority = 0;
                qValue.position = aValue;
                qValue.title = bValue;
                qValue.snippet = cValue;
                if (iconBinder == null) {
                    qValue.icon = null;
                } else {
                    ObjectWrapper qObject = ObjectWrapperStub.fromBinder(iconBinder);
                    qValue.icon = new BitmapDescriptor(qObject);
                }
                qValue.anchorU = eValue;
                qValue.anchorV = fValue;
                qValue.draggable = gValue;
                qValue.visible = wValue;
                qValue.flat = xValue;
                qValue.rotation = yValue;
                qValue.infoWindowAnchorU = zValue;
                qValue.infoWindowAnchorV = aaValue;
                qValue.alpha = bbValue;
                qValue.zIndex = iValue;
                qValue.collisionMode = kValue;
                qValue.displayPriority = jValue;
                ObjectWrapper infoWindow = ObjectWrapperStub.fromBinder(viewBinder);
                qValue.infoView = infoWindow == null ? null : (View) ObjectWrapperStub.unwrap(infoWindow);
                qValue.description = lValueValue;
                qValue.altitude = mValue;
                return qValue;
            }
            case 15: {
                int uTemp = g_2.K(source);
                int vTemp = 0;
                Float wTemp = null;
                while (source.dataPosition() < uTemp) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            vTemp = g_2.B(source, headerEdge);
                            break;
                        case 3:
                            wTemp = g_2.z(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, uTemp);
                return new PatternItem(vTemp, wTemp);
            }
            case 16: {
                int end = g_2.K(source);
                ArrayList<LatLng> LValue = null;
                float NValue = 0;
                int OValue = 0;
                float PValue = 0;
                boolean QValue = false;
                boolean SValue = false;
                boolean TValue = false;
                CapSpec UValue = null;
                CapSpec VValue = null;
                int WValue = 0;
                ArrayList<PatternItem> XValue = null;
                ArrayList<StyledSpan> YValue = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            LValue = g_2.o(source, headerEdge, LatLng.CREATOR);
                            break;
                        case 3:
                            NValue = g_2.y(source, headerEdge);
                            break;
                        case 4:
                            OValue = g_2.B(source, headerEdge);
                            break;
                        case 5:
                            PValue = g_2.y(source, headerEdge);
                            break;
                        case 6:
                            QValue = g_2.w(source, headerEdge);
                            break;
                        case 7:
                            SValue = g_2.w(source, headerEdge);
                            break;
                        case '\b':
                            TValue = g_2.w(source, headerEdge);
                            break;
                        case '\t':
                            UValue = (CapSpec)
                                    g_2.l(source, headerEdge, CapSpec.CREATOR);
                            break;
                        case '\n':
                            VValue = (CapSpec)
                                    g_2.l(source, headerEdge, CapSpec.CREATOR);
                            break;
                        case '\u000b':
                            WValue = g_2.B(source, headerEdge);
                            break;
                        case '\f':
                            XValue = g_2.o(source, headerEdge, PatternItem.CREATOR);
                            break;
                        case '\r':
                            YValue = g_2.o(source, headerEdge, StyledSpan.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new PolylineData(LValue, NValue, OValue, PValue, QValue, SValue, TValue, UValue,
                        VValue, WValue, XValue, YValue);
            }
            case 17: {
                int end = g_2.K(source);
                IBinder binder = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            binder = g_2.A(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new TileProviderHolder(binder);
            }
            case 18: {
                int end = g_2.K(source);
                byte flagField2 = -1;
                byte flagField3 = -1;
                int intField4 = 0;
                CameraPosition cameraPosition = null;
                byte flagField6 = -1;
                byte flagField7 = -1;
                byte flagField8 = -1;
                byte flagField9 = -1;
                byte flagField10 = -1;
                byte flagField11 = -1;
                byte flagField12 = -1;
                byte flagField14 = -1;
                byte flagField15 = -1;
                byte flagField19 = -1;
                Float floatField16 = null;
                Float floatField17 = null;
                LatLngBounds bounds = null;
                Integer intField20 = null;
                String textField21 = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 2:
                            flagField2 = g_2.x(source, headerEdge);
                            break;
                        case 3:
                            flagField3 = g_2.x(source, headerEdge);
                            break;
                        case 4:
                            intField4 = g_2.B(source, headerEdge);
                            break;
                        case 5:
                            cameraPosition = (CameraPosition)
                                    g_2.l(source, headerEdge, CameraPosition.CREATOR);
                            break;
                        case 6:
                            flagField6 = g_2.x(source, headerEdge);
                            break;
                        case 7:
                            flagField7 = g_2.x(source, headerEdge);
                            break;
                        case '\b':
                            flagField8 = g_2.x(source, headerEdge);
                            break;
                        case '\t':
                            flagField9 = g_2.x(source, headerEdge);
                            break;
                        case '\n':
                            flagField10 = g_2.x(source, headerEdge);
                            break;
                        case '\u000b':
                            flagField11 = g_2.x(source, headerEdge);
                            break;
                        case '\f':
                            flagField12 = g_2.x(source, headerEdge);
                            break;
                        case 14:
                            flagField14 = g_2.x(source, headerEdge);
                            break;
                        case 15:
                            flagField15 = g_2.x(source, headerEdge);
                            break;
                        case 16:
                            floatField16 = g_2.z(source, headerEdge);
                            break;
                        case 17:
                            floatField17 = g_2.z(source, headerEdge);
                            break;
                        case 18:
                            bounds = (LatLngBounds)
                                    g_2.l(source, headerEdge, LatLngBounds.CREATOR);
                            break;
                        case 19:
                            flagField19 = g_2.x(source, headerEdge);
                            break;
                        case 20:
                            int intField20Size = g_2.C(source, headerEdge);
                            if (intField20Size == 0) {
                                intField20 = null;
                                break;
                            }
                            g_2.N(source, intField20Size, 4);
                            intField20 = source.readInt();
                            break;
                        case 21:
                            textField21 = g_2.m(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                GoogleMapOptions googleMapOptions = new GoogleMapOptions();
                googleMapOptions.j = -1;
                googleMapOptions.u = null;
                googleMapOptions.v = null;
                googleMapOptions.w = null;
                googleMapOptions.y = null;
                googleMapOptions.z = null;
                googleMapOptions.h = Configuration2.byteToBoolean(flagField2);
                googleMapOptions.i = Configuration2.byteToBoolean(flagField3);
                googleMapOptions.j = intField4;
                googleMapOptions.k = cameraPosition;
                googleMapOptions.l = Configuration2.byteToBoolean(flagField6);
                googleMapOptions.m = Configuration2.byteToBoolean(flagField7);
                googleMapOptions.n = Configuration2.byteToBoolean(flagField8);
                googleMapOptions.o = Configuration2.byteToBoolean(flagField9);
                googleMapOptions.p = Configuration2.byteToBoolean(flagField10);
                googleMapOptions.q = Configuration2.byteToBoolean(flagField11);
                googleMapOptions.r = Configuration2.byteToBoolean(flagField12);
                googleMapOptions.s = Configuration2.byteToBoolean(flagField14);
                googleMapOptions.t = Configuration2.byteToBoolean(flagField15);
                googleMapOptions.u = floatField16;
                googleMapOptions.v = floatField17;
                googleMapOptions.w = bounds;
                googleMapOptions.x = Configuration2.byteToBoolean(flagField19);
                googleMapOptions.y = intField20;
                googleMapOptions.z = textField21;
                return googleMapOptions;
            }
            case 19: {
                int end = g_2.K(source);
                int versionCode = 0;
                int resultCode = 0;
                Intent intent = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            versionCode = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            resultCode = g_2.B(source, headerEdge);
                            break;
                        case 3:
                            intent = (Intent)
                                    g_2.l(source, headerEdge, Intent.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new IntentResult(versionCode, resultCode, intent);
            }
            case 20: {
                int end = g_2.K(source);
                ArrayList<String> values = null;
                String name = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            int valuesEdge = g_2.C(source, headerEdge);
                            int dataPositionConditional = source.dataPosition();
                            if (valuesEdge == 0) {
                                values = null;
                                break;
                            }
                            values = source.createStringArrayList();
                            source.setDataPosition(dataPositionConditional + valuesEdge);
                            break;
                        case 2:
                            name = g_2.m(source, headerEdge);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new NamedList(name, values);
            }
            case 21: {
                int end = g_2.K(source);
                int gValue = 0;
                ItemInfo wValue = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            gValue = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            wValue = (ItemInfo) g_2.l(source, headerEdge, ItemInfo.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new ItemWrapper(gValue, wValue);
            }
            case 22: {
                int end = g_2.K(source);
                int gValue = 0;
                AuthAccountResponse wValue = null;
                VerifyResult xValue = null;
                while (source.dataPosition() < end) {
                    int headerEdge = source.readInt();
                    char fieldId = (char) headerEdge;
                    switch (fieldId) {
                        case 1:
                            gValue = g_2.B(source, headerEdge);
                            break;
                        case 2:
                            xValue = (VerifyResult) g_2.l(source, headerEdge, VerifyResult.CREATOR);
                            break;
                        case 3:
                            wValue = (AuthAccountResponse) g_2.l(source, headerEdge, AuthAccountResponse.CREATOR);
                            break;
                        default:
                            g_2.I(source, headerEdge);
                            break;
                    }
                }
                g_2.p(source, end);
                return new ItemGroup(gValue, xValue, wValue);
            }
            case 23: {
                SettingsData settings = new SettingsData(0);
                settings.alpha = 255;
                settings.number = -2;
                settings.maxCharacterCount = -2;
                settings.maxNumber = -2;
                settings.visible = Boolean.TRUE;
                settings.resourceId = source.readInt();
                settings.backgroundColor = (Integer) source.readSerializable();
                settings.textColor = (Integer) source.readSerializable();
                settings.textAppearance = (Integer) source.readSerializable();
                settings.shapeAppearance = (Integer) source.readSerializable();
                settings.shapeAppearanceOverlay = (Integer) source.readSerializable();
                settings.textShapeAppearance = (Integer) source.readSerializable();
                settings.textShapeAppearanceOverlay = (Integer) source.readSerializable();
                settings.alpha = source.readInt();
                settings.text = source.readString();
                settings.number = source.readInt();
                settings.maxCharacterCount = source.readInt();
                settings.maxNumber = source.readInt();
                settings.textDescription = source.readString();
                settings.numberlessDescription = source.readString();
                settings.quantityDescriptionRes = source.readInt();
                settings.gravity = (Integer) source.readSerializable();
                settings.horizontalPadding = (Integer) source.readSerializable();
                settings.verticalPadding = (Integer) source.readSerializable();
                settings.horizontalOffset = (Integer) source.readSerializable();
                settings.verticalOffset = (Integer) source.readSerializable();
                settings.horizontalOffsetWithText = (Integer) source.readSerializable();
                settings.verticalOffsetWithText = (Integer) source.readSerializable();
                settings.largeFontOffsetAdjustment = (Integer) source.readSerializable();
                settings.additionalHorizontalOffset = (Integer) source.readSerializable();
                settings.additionalVerticalOffset = (Integer) source.readSerializable();
                settings.visible = (Boolean) source.readSerializable();
                settings.numberLocale = (Locale) source.readSerializable();
                settings.autoAdjustToBounds = (Boolean) source.readSerializable();
                return settings;
            }
            case 24: {
                ParcelableValue zValue = new ParcelableValue(source);
                zValue.value = (Integer) source.readValue(ParcelableValue.class.getClassLoader());
                return zValue;
            }
            case 25: {
                com.google.android.material.datepicker.p_2 dzAValue = (com.google.android.material.datepicker.p_2) source.readParcelable(com.google.android.material.datepicker.p_2.class.getClassLoader());
                com.google.android.material.datepicker.p_2 dzBValue = (com.google.android.material.datepicker.p_2) source.readParcelable(com.google.android.material.datepicker.p_2.class.getClassLoader());
                com.google.android.material.datepicker.p_2 dzCValue = (com.google.android.material.datepicker.p_2) source.readParcelable(com.google.android.material.datepicker.p_2.class.getClassLoader());
                com.google.android.material.datepicker.b_2 dzDValue = (com.google.android.material.datepicker.b_2) source.readParcelable(com.google.android.material.datepicker.b_2.class.getClassLoader());
                int dzEValue = source.readInt();
                com.google.android.material.datepicker.c_2 dzFValue = new com.google.android.material.datepicker.c_2(dzAValue, dzBValue, dzDValue, dzCValue, dzEValue);
                return dzFValue;
            }
            case 26: {
                long dzAValue = source.readLong();
                com.google.android.material.datepicker.e_2 dateSelection = new com.google.android.material.datepicker.e_2(dzAValue);
                return dateSelection;
            }
            case 27: {
                int first = source.readInt();
                int second = source.readInt();
                com.google.android.material.datepicker.p_2 month = com.google.android.material.datepicker.p_2.a(first, second);
                return month;
            }
            case 28: {
                com.google.android.material.timepicker.g_2 timeModel = new com.google.android.material.timepicker.g_2(source);
                return timeModel;
            }
            default: {
                double minX = source.readDouble();
                double maxX = source.readDouble();
                double minY = source.readDouble();
                double maxY = source.readDouble();
                BoundingBox dataObject = new BoundingBox(minX, maxX, minY, maxY);
                return dataObject;
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0: {
                AuthAccountResponse[] authAccountResponses = new AuthAccountResponse[size];
                return authAccountResponses;
            }
            case 1: {
                ConnectionConfig[] connectionConfig = new ConnectionConfig[size];
                return connectionConfig;
            }
            case 2: {
                ExtraParams[] extraParams = new ExtraParams[size];
                return extraParams;
            }
            case 3: {
                TelemetryData[] telemetryData = new TelemetryData[size];
                return telemetryData;
            }
            case 4: {
                ServiceRequest[] serviceRequests = new ServiceRequest[size];
                return serviceRequests;
            }
            case 5: {
                VerifyResult[] verifyResults = new VerifyResult[size];
                return verifyResults;
            }
            case 6: {
                NmeaParser[] nmeaParsers = new NmeaParser[size];
                return nmeaParsers;
            }
            case 7: {
                StatusResult[] statusResults = new StatusResult[size];
                return statusResults;
            }
            case 8: {
                CameraPosition[] cameraPositions = new CameraPosition[size];
                return cameraPositions;
            }
            case 9: {
                StyleSpec[] styleSpecs = new StyleSpec[size];
                return styleSpecs;
            }
            case 10: {
                StyledSpan[] styledSpans = new StyledSpan[size];
                return styledSpans;
            }
            case 11: {
                CapSpec[] capSpecs = new CapSpec[size];
                return capSpecs;
            }
            case 12: {
                LatLngBounds[] latLngBounds = new LatLngBounds[size];
                return latLngBounds;
            }
            case 13: {
                LatLng[] latLngs = new LatLng[size];
                return latLngs;
            }
            case 14: {
                MarkerData[] markerDataArray = new MarkerData[size];
                return markerDataArray;
            }
            case 15: {
                PatternItem[] patternItemArray = new PatternItem[size];
                return patternItemArray;
            }
            case 16: {
                PolylineData[] polylineDataArray = new PolylineData[size];
                return polylineDataArray;
            }
            case 17: {
                TileProviderHolder[] tileProviderHolders = new TileProviderHolder[size];
                return tileProviderHolders;
            }
            case 18: {
                GoogleMapOptions[] googleMapOptionsArray = new GoogleMapOptions[size];
                return googleMapOptionsArray;
            }
            case 19: {
                IntentResult[] intentResults = new IntentResult[size];
                return intentResults;
            }
            case 20: {
                NamedList[] namedLists = new NamedList[size];
                return namedLists;
            }
            case 21: {
                ItemWrapper[] itemWrapperArray = new ItemWrapper[size];
                return itemWrapperArray;
            }
            case 22: {
                ItemGroup[] itemGroupArray = new ItemGroup[size];
                return itemGroupArray;
            }
            case 23: {
                SettingsData[] settingsDataArray = new SettingsData[size];
                return settingsDataArray;
            }
            case 24: {
                ParcelableValue[] parcelableValueArray = new ParcelableValue[size];
                return parcelableValueArray;
            }
            case 25: {
                com.google.android.material.datepicker.c_2[] calendarConstraintsArray = new com.google.android.material.datepicker.c_2[size];
                return calendarConstraintsArray;
            }
            case 26: {
                com.google.android.material.datepicker.e_2[] dateSelectionArray = new com.google.android.material.datepicker.e_2[size];
                return dateSelectionArray;
            }
            case 27: {
                com.google.android.material.datepicker.p_2[] monthArray = new com.google.android.material.datepicker.p_2[size];
                return monthArray;
            }
            case 28: {
                com.google.android.material.timepicker.g_2[] timeModelArray = new com.google.android.material.timepicker.g_2[size];
                return timeModelArray;
            }
            default: {
                BoundingBox[] boundingBoxArray = new BoundingBox[size];
                return boundingBoxArray;
            }
        }
    }

    // Selects which parcelable type this creator reads and allocates.
    public final int kind;

    public MapParcelCreator(int kind) {
        this.kind = kind;
    }
}
