package com.cg.cgsw.communication.file;

/** A lab value of a BDT treatment record (6200): test id 8410, name 8411, value 8420, unit 8421, date yyyy-MM-dd. */
public record BdtLabValue(String testId, String name, String value, String unit, String date) {
}
