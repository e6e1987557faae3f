/*
 * Holds one scan entry built through MedicalDataBuilder, which sets date, type and text in any
 * order and copies them into a new object on build. Both constructors are package-private, so code
 * outside the package obtains objects only through the public builder() method. Fields left unset
 * on the builder stay null in the result.
 */
package com.cg.cgsw.domain.cgmAssist;

/**
 * An immutable scan entry; the date is yyyy-MM-dd (empty when the row has none), and the type is
 * one of the German constants below, which are passed on as shown.
 */
public class MedicalData {
    public static final String MEDICAL_DATA_TYPE_MEDICATION = "Medikament";
    public static final String MEDICAL_DATA_TYPE_DIAGNOSIS = "Diagnose";
    public static final String MEDICAL_DATA_TYPE_ALLERGY = "Allergie";
    public static final String MEDICAL_DATA_TYPE_FINDINGS = "Befund";
    public static final String MEDICAL_DATA_TYPE_LABORATORY = "Labor";
    private String date;
    private String type;
    private String text;
    
    /**
     * Fields have no setters, so values are fixed once built.
     */
    MedicalData(String date, String type, String text) {
        this.date = date;
        this.type = type;
        this.text = text;
    }
    
    public static MedicalDataBuilder builder() {
        return new MedicalDataBuilder();
    }
    
    public String getDate() {
        return date;
    }
    
    public String getType() {
        return type;
    }
    
    public String getText() {
        return text;
    }
    
    /**
     * Each setter returns the builder, allowing chained calls such as
     * builder().date(d).type(t).text(x).build().
     */
    public static class MedicalDataBuilder {
        private String date;
        private String type;
        private String text;
        
        MedicalDataBuilder() {
        }
        
        public MedicalDataBuilder date(String date) {
            this.date = date;
            return this;
        }
        
        public MedicalDataBuilder type(String type) {
            this.type = type;
            return this;
        }
        
        public MedicalDataBuilder text(String text) {
            this.text = text;
            return this;
        }
    
        
        /**
         * Creates a new object on each call, so one builder can produce several entries.
         */
        public MedicalData build() {
            return new MedicalData(date, type, text);
        }
        
        @Override
        public String toString() {
            // Only the builder has a toString; MedicalData itself has none.
            return "MedicalData.MedicalDataBuilder(date=" + this.date + ", type=" + this.type + ", text=" + this.text + ")";
        }
    }
}
