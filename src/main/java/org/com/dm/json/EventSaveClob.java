/*
 * Does the same as the plain save event but targets the CLOB save REST service. With a null
 * request, the first parameter is removed, the service's result list is sent as JSON through the
 * model attribute "redirect", and the session is not touched. With a request, the reply is stored
 * in the session by setMessageSession, and evaluateRuleNavigation then picks the next page. A
 * DmException skips the message step but still navigates, using the fallback code "-1". A Vista
 * must already sit in the session under "PROCESS"; it receives the chosen page and is also stored
 * under "VIEW".
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.Vista;
import org.com.dm.exception.DmException;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.json.simple.JSONValue;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

public class EventSaveClob {
    private static final Logger logger = Logger.getLogger(EventSaveClob.class);
    
    public void save(HttpServletRequest request, LinkedHashMap<String, Object> parametro, 
                      ModelMap model, RestTemplate restTemplate, 
                      LinkedHashMap linkedHashMap) throws Exception {
        
        List<LinkedHashMap<String, Object>> list;
        LinkedHashMap<String, Object> beanResponse;
        if (request==null) {
            parametro.put("ID_COMPONENTE",linkedHashMap.get("ID_COMPONENTE").toString());
            
            // Removes whatever key is first in insertion order. If ID_COMPONENTE was already
            // first, put left it there, so it is the key removed.
            parametro.remove(parametro.keySet().toArray()[0]);
            
            list =  new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES + 
                        Constants.REST_SERVICE_SAVE_CLOB, parametro, model);
            
            String jsonText = JSONValue.toJSONString(list);
            model.addAttribute("redirect", jsonText);
        }else {
            beanResponse = null;
            try{
                parametro.put("ID_COMPONENTE",linkedHashMap.get("ID_COMPONENTE").toString());
                beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES + 
                            Constants.REST_SERVICE_SAVE_CLOB, parametro, model, request);
                String jsonRespText = JSONValue.toJSONString(beanResponse);
                this.setMessageSession(request,beanResponse,jsonRespText);
                this.evaluateRuleNavigation(request,beanResponse,model);
                
            } catch(DmException ex){
                this.evaluateRuleNavigation(request,beanResponse,model);
            } 
        }
        
    }
    
    /**
     * Writes the reply to MESSAGE as JSON text and to MESSAGE_DATA as the map. For views whose id
     * contains "PROCESSLOGIN", the same values are also written to the login keys. Failures while
     * reading the view id are printed only, after the general keys are already set.
     */
    private void setMessageSession(HttpServletRequest request, 
                                   LinkedHashMap<String, Object> beanResponse, 
                                   String jsonResponse ){
        Vista vistaSession = (Vista) request.getSession().getAttribute("PROCESS");
        request.getSession().setAttribute("MESSAGE", jsonResponse);
        request.getSession().setAttribute("MESSAGE_DATA", beanResponse);
        
        try {
            String varVista = vistaSession.getId_vista();            
            if(varVista.contains("PROCESSLOGIN")){
                request.getSession().setAttribute("MESSAGE_LOGIN", jsonResponse);  
                request.getSession().setAttribute("MESSAGE_LOGIN_DATA", beanResponse);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }   
    }
    
    /**
     * Navigation rules use the form "code=page" separated by ';', and the first matching code
     * decides the page. For example, "1=ok;2=fail" with code "2" gives "fail". If nothing matches,
     * the Vista's current page stays. Without a PROCESS Vista, the call throws outside any catch.
     */
    private void evaluateRuleNavigation(HttpServletRequest request, LinkedHashMap<String, Object> beanResponse,
                                        ModelMap model) {
        
        Vista vistaSession = (Vista) request.getSession().getAttribute("PROCESS");
        String varPage = vistaSession.getPage();
        String code="-1";
        try{ 
            // Falls back to "-1" when the reply is null, has no MESSAGE.CODE, or MESSAGE is not a
            // Gson LinkedTreeMap.
            code=((LinkedTreeMap)beanResponse.get("MESSAGE")).get("CODE").toString();
        }catch(Exception e){
            
        }
        try {
            if(vistaSession.getRegla_navegacion()!= null && 
               vistaSession.getRegla_navegacion().compareTo("")!=0){
                String[] regla=vistaSession.getRegla_navegacion().split(";");
                for(int i=0;i<regla.length;i++){         
                    // A rule segment with no '=' gives indexOf -1, so substring throws and the
                    // outer catch chooses errorview and puts the message in the model.
                    if(regla[i].substring(0,regla[i].indexOf("="))
                            .compareTo(code)==0){
                        varPage=regla[i].substring(regla[i].indexOf("=")+1,regla[i].length());
                        break; 
                    }
                }
            } else if(vistaSession.getPage() != null && 
                      vistaSession.getPage().compareTo("") != 0){
                varPage = vistaSession.getPage();
            } else {
                varPage = "errorview";
            }
        } catch(Exception ex){
            ex.printStackTrace();
            model.addAttribute("error", ex.getMessage());
            varPage = "errorview";
        }
            
            // PROCESS and VIEW then refer to the same Vista object, both carrying the new page.
            vistaSession.setPage(varPage);
            request.getSession().setAttribute("VIEW", vistaSession);
        
    }

}
