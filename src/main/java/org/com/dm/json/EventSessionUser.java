/*
 * Calls the component REST service with the component's schema and id added to the parameters, and
 * caches the reply in the session under the component id. A DmException is printed and leaves the
 * session unchanged. A null request, or a missing ID_ESQUEMA or ID_COMPONENTE, throws to the
 * caller.
 */
package org.com.dm.json;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.exception.DmException;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

public class EventSessionUser {
    private static final Logger logger = Logger.getLogger(EventSessionUser.class);
    
    public void session(HttpServletRequest request, LinkedHashMap<String, Object> parametro, 
                      ModelMap model, RestTemplate restTemplate, 
                      LinkedHashMap linkedHashMap) throws Exception {
        
        LinkedHashMap<String, Object> beanResponse= null;
        try{
            parametro.put("ID_ESQUEMA",linkedHashMap.get("ID_ESQUEMA").toString());
            parametro.put("ID_COMPONENTE",linkedHashMap.get("ID_COMPONENTE").toString());
            beanResponse = new Lanzador(restTemplate).sendReturnMessage(
                                Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, 
                                parametro, null);
            // Keyed by component id, so a later call for the same component replaces the earlier
            // reply.
            request.getSession().setAttribute(linkedHashMap.get("ID_COMPONENTE").toString(),beanResponse);
        } catch(DmException ex){
            ex.printStackTrace();
        }     
        
    }

}
