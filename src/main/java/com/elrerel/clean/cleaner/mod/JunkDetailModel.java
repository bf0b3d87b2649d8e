/*
 * Holds a nested data class of three string values with getters and setters, and no further logic;
 * the meaning of each value is left to the code that fills and reads them.
 */
package com.elrerel.clean.cleaner.mod;

public class JunkDetailModel {

    /**
     * Plain holder whose three fields start as null until their setters are called.
     */
    public static class JunkDetailInfo {
        String firstValue;
        String secondValue;
        String thirdValue;

        public String getFirstValue() {
            return firstValue;
        }

        public void setFirstValue(String firstValue) {
            this.firstValue = firstValue;
        }

        public String getSecondValue() {
            return secondValue;
        }

        public void setSecondValue(String secondValue) {
            this.secondValue = secondValue;
        }

        public String getThirdValue() {
            return thirdValue;
        }

        public void setThirdValue(String thirdValue) {
            this.thirdValue = thirdValue;
        }
    }
}
