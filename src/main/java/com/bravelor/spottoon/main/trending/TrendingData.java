/*
 * Defines no fields or behaviour, only a public no-argument constructor.
 */
package com.bravelor.spottoon.main.trending;

public class TrendingData {

    public TrendingData (){

    }
}
