/*
 * Result of the vehicle-license OCR call, which Gson builds from the reply's ReturnObj; the field
 * names must match the JSON keys PlateNo, Owner and VIN exactly, or those values stay null.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 VIN码实体Node
 */
public class VinNode {

    private String PlateNo;
    private String Owner;
    private String VIN;

    public String getPlateNo() {
        return PlateNo;
    }

    public void setPlateNo(String PlateNo) {
        this.PlateNo = PlateNo;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String Owner) {
        this.Owner = Owner;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }
}
