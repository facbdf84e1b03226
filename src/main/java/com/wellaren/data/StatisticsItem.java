package com.wellaren.data;

/** One row of the statistics card: its label and its formatted value. */
public class StatisticsItem {
    public String label;
    public String value;
}
