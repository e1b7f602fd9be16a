/*
 * Engine settings holder whose getters return fixed values: PPP_STATIC mode, a zero elevation
 * minimum, the API stream type, and empty rover path and antenna. Its setters store nothing. Each
 * setter returns true except setElmin, which returns false.
 */
package jp.co.drabefen.pppenginelib;

public class Setting {
    public enum Mode{
        PPP_KINEMATIC,
        PPP_STATIC,
    }

    public enum StreamType{
        NONE,
        NTRIP_CLIENT,
        API
    }

    public Mode getMode(){
        return Mode.PPP_STATIC;
    }
    public double getElmin(){
        return 0;
    }
    public StreamType getRoverStreamType(){
        return StreamType.API;
    }
    public String getRoverPath(){
        return "";
    }
    public String getRoverAntenna(){
        return "";
    }
    public boolean setMode(Mode mode){
        return true;
    }
    public boolean setElmin(double elmin){
        return false;
    }
    public boolean setRoverStreamType(StreamType streamType){
        return true;
    }
    public boolean setRoverPath(String path){
        return true;
    }
    public boolean setRoverAntenna(String antenna){
        return true;
    }
}
