package site.obvoro.common.finance.cost;

/**
 * A bill whose cost price is to be worked out again, and the status (1 effective) that the bill
 * has just taken.
 */
public class CostPriceData {
    private final String tbNo;
    private final int status;

    public CostPriceData(String tbNo, int status) {
        this.tbNo = tbNo;
        this.status = status;
    }

    public String getTbNo() {
        return tbNo;
    }

    public int getStatus() {
        return status;
    }
}
