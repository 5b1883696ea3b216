/*
 * Builds the HTML for a file input from a VistaComponente and appends a script that calls
 * alphanum() on it once the document is ready. The name attribute is always "file" and the id is
 * the component name. Title and tabindex are emitted only when set, and readonly only when
 * getReadonly() is "1".
 */
package org.com.dm.json;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Util;

public class File {

    public File() {
    }

    public String load(VistaComponente vistaComponente, HttpServletRequest request){
        
        // getReadonly() must not be null, because compareTo is called on it below.
        String readonly = vistaComponente.getReadonly();
        String nameComponent = vistaComponente.getNameComponent();
        String component =   "<input " +
                             "type='file' " +
                             "name='file' " +
                             (vistaComponente.getTitle() != null && 
                              !vistaComponente.getTitle().trim().equals("") ? 
                              "title = '" + vistaComponente.getTitle() +"'":"") +
                             "id='"+nameComponent+"' " +
                              Util.buildIntro(vistaComponente)+
                             (vistaComponente.getTabIndex() != null ? 
                                 "tabindex='"+vistaComponente.getTabIndex()+"' ":"") +
                             "class='multi-pt' "+
                             (readonly.compareTo("1")==0 ? "readonly ":"") +
                             "/>" +
                             "<script>$(document).ready(function(){$('"+
                             "#"+nameComponent+
                             "').alphanum();});" +
                             "</script>";
        
        return component;    
    } 
}
