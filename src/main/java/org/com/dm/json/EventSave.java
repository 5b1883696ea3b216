/*
 * Sends a component's parameters to the save REST service and, for a web request, stores the reply
 * in the session and chooses the next page from the view's navigation rules. With a null request,
 * the result list is serialized to JSON and put into the model as "redirect", and no session work
 * is done. With a request, save calls setMessageSession and then evaluateRuleNavigation. A
 * DmException from the service still runs evaluateRuleNavigation, with a null reply, so the rule
 * code falls back to "-1". The session attribute "PROCESS" must hold a Vista before save is called
 * with a request; the chosen page is written onto that object, which is then stored under "VIEW".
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

public class EventSave {
    private static final Logger logger = Logger.getLogger(EventSave.class);
    
    public void save(HttpServletRequest request, LinkedHashMap<String, Object> parametro, 
                      ModelMap model, RestTemplate restTemplate, 
                      LinkedHashMap linkedHashMap) throws Exception {
        
        List<LinkedHashMap<String, Object>> list;
        LinkedHashMap<String, Object> beanResponse;
        if (request==null) {
            parametro.put("ID_COMPONENTE",linkedHashMap.get("ID_COMPONENTE").toString());
            // Drops the key that is first in insertion order. Because put keeps the position of a
            // key that already exists, ID_COMPONENTE itself is removed if it was already the first
            // key in parametro.
            parametro.remove(parametro.keySet().toArray()[0]);
            list =  new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES + 
                        Constants.REST_SERVICE_SAVE, parametro, model);
            String jsonText = JSONValue.toJSONString(list);
            model.addAttribute("redirect", jsonText);
        }else {
            beanResponse = null;
            try{
                parametro.put("ID_COMPONENTE",linkedHashMap.get("ID_COMPONENTE").toString());
                beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES + 
                            Constants.REST_SERVICE_SAVE, parametro, model, request);
                String jsonRespText = JSONValue.toJSONString(beanResponse);
                this.setMessageSession(request,beanResponse,jsonRespText);
                this.evaluateRuleNavigation(request,beanResponse,model);
                
            } catch(DmException ex){
                this.evaluateRuleNavigation(request,beanResponse,model);
            } 
        }
        
    }
    
    /**
     * Stores the reply twice, as JSON text and as the map. When the view id contains
     * "PROCESSLOGIN", it also copies both under the login keys. A null Vista or id fails inside
     * the try and is only printed, so MESSAGE and MESSAGE_DATA are still set.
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
     * Rules have the form "code=page;code=page", and the first entry whose text before '=' equals
     * the reply code wins. For example, "0=home;-1=errorview" with code "0" gives "home". With no
     * match, the page stays the one already on the Vista. A missing PROCESS Vista throws here,
     * before any try block.
     */
    private void evaluateRuleNavigation(HttpServletRequest request, LinkedHashMap<String, Object> beanResponse,
                                        ModelMap model) {
        
        Vista vistaSession = (Vista) request.getSession().getAttribute("PROCESS");
        String varPage = vistaSession.getPage();
        String code="-1";
        try{ 
            // The code is read from MESSAGE.CODE, which is expected to be a Gson LinkedTreeMap. A
            // null reply, a missing key or another map type leaves "-1".
            code=((LinkedTreeMap)beanResponse.get("MESSAGE")).get("CODE").toString();
        }catch(Exception e){
            
        }
        try {
            if(vistaSession.getRegla_navegacion()!= null && 
               vistaSession.getRegla_navegacion().compareTo("")!=0){
                String[] regla=vistaSession.getRegla_navegacion().split(";");
                for(int i=0;i<regla.length;i++){         
                    // An entry without '=' makes indexOf return -1, so substring throws and the
                    // catch below sends the user to errorview with the message in the model.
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
            
            // The same Vista object stays under PROCESS and is also stored as VIEW, so both
            // attributes see the new page.
            vistaSession.setPage(varPage);
            request.getSession().setAttribute("VIEW", vistaSession);
        
    }

}
