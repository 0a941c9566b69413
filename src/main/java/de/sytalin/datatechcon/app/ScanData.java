/*
 * Record written to the Firebase Realtime Database for one scan: the app flavour, the scanner's
 * first and last name, the scanned barcode value and a free-text note. The database serializes it
 * through its getters, and the PropertyName annotations store three of the values under German
 * keys.
 */
package de.sytalin.datatechcon.app;

import com.google.firebase.database.PropertyName;

public class ScanData {

    private String app;
    private String data;
    /**
     * Stored under the key vorname rather than name; the getter below repeats the annotation.
     */
    @PropertyName("vorname")
    private String name;
    @PropertyName("nachname")
    private String surname;
    @PropertyName("gesprächsnotizen")
    private String note;

    /**
     * Parameters come in the order app, name, surname, data, note, which is not the field order;
     * the scanner passes the barcode value as data.
     */
    public ScanData(String app, String name, String surname, String data, String note) {
        this.app = app;
        this.name = name;
        this.surname = surname;
        this.data = data;
        this.note = note;
    }

    public String getApp() {
        return app;
    }

    public String getData() {
        return data;
    }

    @PropertyName("vorname")
    public String getName() {
        return name;
    }

    @PropertyName("nachname")
    public String getSurname() {
        return surname;
    }

    @PropertyName("gesprächsnotizen")
    public String getNote() {
        return note;
    }

    @Override
    public String toString() {
        return "ScanData{" +
                "app='" + app + '\'' +
                ", data='" + data + '\'' +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
