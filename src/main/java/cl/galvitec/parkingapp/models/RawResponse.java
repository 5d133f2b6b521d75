/*
 * Holds an int id and nine strings grouped as data, qr and png, each with a plain, 2 and 3
 * variant. The constructor sets every string to "", so getters return empty text rather than null
 * until a setter replaces the value. The id starts at 0, the int default. The class holds no logic
 * relating the groups.
 */
package cl.galvitec.parkingapp.models;

public class RawResponse {

    int id;
    String data;
    String data2;
    String data3;
    String qr;
    String qr2;
    String qr3;
    String png;
    String png2;
    String png3;

    /**
     * Starting every string at "" lets callers concatenate or test length without a null check,
     * unless a setter later stores null.
     */
    public RawResponse(){
        data = "";
        data2 = "";
        data3 = "";
        qr = "";
        qr2 = "";
        qr3 = "";
        png = "";
        png2 = "";
        png3 = "";
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }

    public String getQr() {
        return qr;
    }

    public String getQr2() {
        return qr2;
    }

    public String getQr3() {
        return qr3;
    }

    public String getPng() {
        return png;
    }

    public String getPng2() {
        return png2;
    }

    public String getPng3() {
        return png3;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public void setQr2(String qr2) {
        this.qr2 = qr2;
    }

    public void setQr3(String qr3) {
        this.qr3 = qr3;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public void setPng2(String png2) {
        this.png2 = png2;
    }

    public void setPng3(String png3) {
        this.png3 = png3;
    }
}
