/*
 * Holds an order-summary reply: a Success flag and a Msg as text, plus a nested Data object with
 * total money, level, upgrade text and an Integral object holding an amount. GetData and
 * GetIntegral are non-static inner classes, so Java needs an enclosing outer instance to create
 * them. Every leaf value is a String.
 */
package com.velmelio.mimo.bean;

import java.io.Serializable;

public class ShowOrderInfo implements Serializable {
    /**
     * Null until setData is called, so callers check it before reading nested values.
     */
    GetData Data;

    public String getSuccess() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }

    /**
     * Success is text rather than a boolean, so callers compare its string value.
     */
    String Success;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    String Msg;

    public GetData getData() {
        return Data;
    }

    public void setData(GetData data) {
        Data = data;
    }

    /**
     * Being an inner class, each GetData is created with a reference to a ShowOrderInfo.
     */
    public class GetData {
        String TotalMoney;

        public String getTotalMoney() {
            return TotalMoney;
        }

        public void setTotalMoney(String totalMoney) {
            TotalMoney = totalMoney;
        }

        public String getLevel() {
            return Level;
        }

        public void setLevel(String level) {
            Level = level;
        }

        public String getUpgrade() {
            return Upgrade;
        }

        public void setUpgrade(String upgrade) {
            Upgrade = upgrade;
        }

        public GetIntegral getIntegral() {
            return Integral;
        }

        public void setIntegral(GetIntegral integral) {
            Integral = integral;
        }

        String Level;
        String Upgrade;
        GetIntegral Integral;

        /**
         * Nested one level deeper; creating one needs an existing GetData instance.
         */
        public class GetIntegral {
            String Amount;

            public String getAmount() {
                return Amount;
            }

            public void setAmount(String amount) {
                Amount = amount;
            }

        }
    }

}
