package app.core.model;

public class StatisticItem {
    public String label;
    public String value;
}
