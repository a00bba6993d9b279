package cn.cerc.mis.core;

import java.io.IOException;

/**
 * Stand-in for the cn.cerc framework: what a form function answers (an HTML page, JSON, a
 * redirect). execute answers the text to send, or null when it answered by itself.
 */
public interface IPage {
    String execute() throws IOException;
}
