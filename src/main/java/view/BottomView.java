/*
 * Dark log pane for command output: a fixed black page whose only content slot is the mylog div.
 * setLog hands that div the given string each time it is called, so every call carries the whole
 * text to show.
 */
package view;

import util.HtmlView;

/**
 * Log for executed commands and their output, either as
 * STDOUT, or as STDERR
 */
public class BottomView extends HtmlView {

    public BottomView() {
        init("<html><body style='background-color:#000000;color:snow'>"
                + "<table border='0'>"
                + "<tr><td valign='top' height='1' width='100%'></td></tr>"
                + "</table>"
                + "<table border='0'>"
                + "<tr><td valign='top' width='5' ></td>"
                + "<td style='background-color:#000000' valign='top'>"
                + "<div id='mylog'></div></td></tr>"
                + "</table>"
                + "</body></html>");
    }

    public void setLog(String s) {
        setDivHTMLandScrollToBottom("mylog", s);
    }

}
