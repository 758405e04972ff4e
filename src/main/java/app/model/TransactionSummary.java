/*
 * Pairs a total amount with the number of transactions summed, as returned by
 * AppDao.calculateMenuTotalTransactionData; both start at 0.
 */
package app.model;

import java.io.Serializable;

public class TransactionSummary implements Serializable {

    private long sum;
    private long count;

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
