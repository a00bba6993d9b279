package cn.cerc.ui.page;

/** Stand-in for the cn.cerc framework: the answer of a page's script call: {"result":..,"message":..,"data":..}. */
public class ResultMessage {
    private boolean result;
    private String message;
    private Object data;

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
