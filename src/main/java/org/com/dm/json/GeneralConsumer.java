/*
 * Runs one view event. It fetches the view definition and its component list from REST services,
 * registers them through ControllerSessionComponent, gathers submitted values keyed by component
 * order, and dispatches each component to a handler chosen by its ID_TIPO_COMPONENTE. Handlers
 * share the model and session, so any of them can set "redirect". When the view was loaded, the
 * final redirect is then overwritten by the page of the Vista held in session under VIEW, VIEW2 or
 * VIEW3. With a null request, values come from variablesMap in insertion order instead of request
 * parameters.
 */
package org.com.dm.json;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.Vista;
import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

public class GeneralConsumer {

    private static final Logger logger = Logger.getLogger(GeneralConsumer.class);

    /**
     * One instance per GeneralConsumer, shared by load and loadParameters for all session
     * bookkeeping.
     */
    ControllerSessionComponent controllerSessionComponent =
        new ControllerSessionComponent();

    public void load(ModelMap model, RestTemplate restTemplate,
                     HttpServletRequest request,
                     LinkedHashMap<String, Object> variablesMap) throws Exception {
        
        // The attachment list is taken out before any REST call, so it is not sent as a parameter.
        // It is kept only for SAVE and SAVECLOB components.
        Object lAdjuntos = variablesMap.get("listAdjunto");
        variablesMap.remove("listAdjunto");
        
        Vista vistaRequest = new Vista();

        LinkedHashMap beanView = null;

        // Only the first row of the view service result is used. An empty list or any failure
        // leads to errorview with the message in the model and leaves beanView null, which skips
        // the final redirect choice. In that case the empty Vista is still passed on below.
        try {
            beanView =
                new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES +
                                                                         Constants.REST_SERVICE_COMPONENTES_VIEW,
                                                                         variablesMap,
                                                                         model).get(0);
            vistaRequest.createView(beanView);
            model.addAttribute("redirect", vistaRequest.getPage());
        } catch (Exception ex) {
            ex.printStackTrace();
            model.addAttribute("error", ex.getMessage());
            model.addAttribute("redirect", "errorview");
        }

        controllerSessionComponent.controlViewActive(request, vistaRequest);

        // Requested with the same variablesMap, which still holds "view" at this point.
        List<LinkedHashMap<String, Object>> listComponents =
            new Lanzador(restTemplate).sendReturnData(Constants.RUTA_SERVICES +
                                                      Constants.REST_SERVICE_COMPONENTES,
                                                      variablesMap, model);

        controllerSessionComponent.controlComponents(request, vistaRequest,
                                                     listComponents);

        // Eliminando el atributo de la vista
        variablesMap.remove("view");
        LinkedHashMap<Integer, String> parametrosAll =
            new LinkedHashMap<Integer, String>();

        // Keys are component order numbers (ORDEN) and values are the entered values. For view
        // "3", the map is seeded from stored components before the request is read.
        parametrosAll =
                loadParametersView(request, listComponents, variablesMap, parametrosAll, vistaRequest);
        
        for (LinkedHashMap linkedHashMap : listComponents) {
            // parametrosAll is never cleared, so each component receives the values collected for
            // all earlier components plus its own, ordered by Util.ordenar.
            variablesMap = loadParameters(request, linkedHashMap, parametrosAll);
            System.out.println("============> VARIABLESMAP :" + variablesMap);
             String tipoComponente =
                 linkedHashMap.get("ID_TIPO_COMPONENTE").toString();
             // Types not listed here are skipped. SESSION and SESSION_USER use the same handler,
             // and only COMMIT also receives parametrosAll.
             if (tipoComponente.equals("COMBO")) {
                 new Combo().reloadAjax(request, variablesMap, model,
                                        restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("SAVE")) {
               
                    new Util().prepareAttachment(variablesMap, lAdjuntos) ;               
               
                 new EventSave().save(request, variablesMap, model, restTemplate,
                                      linkedHashMap);
			 } else if (tipoComponente.equals("SAVECLOB")) {
               
                 new Util().prepareAttachment(variablesMap, lAdjuntos) ;               
               
				new EventSaveClob().save(request, variablesMap, model, restTemplate,
									 linkedHashMap);
             } else if (tipoComponente.equals("SESSION")) {
                 new EventSessionUser().session(request, variablesMap, model,
                                            restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("SESSION_USER")) {
                 new EventSessionUser().session(request, variablesMap, model, restTemplate,
                                            linkedHashMap);
             } else if (tipoComponente.equals("TABLA")) {
                 new TreeTable().load(request, variablesMap, model, restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("LOAD")) {
                 new Load().load(request, variablesMap, model, restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("AFILE")) {
                 new AttachedFile().load(request, variablesMap, model,
                                         restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("CORREO")) {
                 new Mail().send(request,variablesMap, model,
                                         restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("CTABLE")) {
                 new CustomTable().load(request, variablesMap, model,
                                        restTemplate, linkedHashMap);
             } else if (tipoComponente.equals("COMMIT")) {
                 new Commit().load(request, variablesMap, model, restTemplate,
                                   linkedHashMap, parametrosAll);
             } else if (tipoComponente.equals("MENU")) {
                    new Menu().load(request, variablesMap, model,
                                       restTemplate, linkedHashMap);
                }
            
        }        
        // redireccionando a la vista generada

        if(request!=null && beanView!=null){

            // VISTA "2" reads VIEW2, "3" reads VIEW3, and anything else, including a missing
            // value, reads VIEW. The chosen Vista must exist in the session, or getPage throws.
            String indicadorVista = beanView.get("VISTA")==null?"":beanView.get("VISTA").toString();
            if(indicadorVista.compareTo("2")==0){
               model.addAttribute("redirect",
                                   (((Vista)request.getSession().getAttribute("VIEW2"))).getPage());                
            }else if(indicadorVista.compareTo("3")==0){
                model.addAttribute("redirect",
                                    (((Vista)request.getSession().getAttribute("VIEW3"))).getPage());     
            }else{
                model.addAttribute("redirect",
                                    (((Vista)request.getSession().getAttribute("VIEW"))).getPage());   
            }
        }
    }

    /**
     * Scans every request parameter name. When NOMBRE_PARAMETRO is set, a name containing it that
     * splits on "__" into at least two parts counts. For example, "3__txtNombre" records
     * txtNombre's value in the session and stores it at key 3. When NOMBRE_PARAMETRO is null, the
     * name must equal ORDEN__ID_COMPONENTE ignoring case, such as "2__CMB1". A non-numeric order
     * part throws NumberFormatException. With a null request, parametrosAll is only passed to
     * Util.ordenar.
     */
    public LinkedHashMap loadParameters(HttpServletRequest request,
                                        LinkedHashMap linkedHashMap,
                                        LinkedHashMap<Integer, String> parametrosAll) {
        if (request != null) {
            String param = "";
            Enumeration enumeration = request.getParameterNames();
            System.out.println("parametro:" +
                               linkedHashMap.get("ID_COMPONENTE").toString());
            System.out.println(" nombre parametro:" +
                               linkedHashMap.get("NOMBRE_PARAMETRO"));
            while (enumeration.hasMoreElements()) {
                param = (String)enumeration.nextElement();
                System.out.println("  param_request:" + param + ":" +
                                   request.getParameter(param));

                if (linkedHashMap.get("NOMBRE_PARAMETRO") != null &&
                    param.contains(linkedHashMap.get("NOMBRE_PARAMETRO").toString())) {
                     String[] componentNames = param.split("__");
                     if(componentNames.length >= 2){
                         controllerSessionComponent.controlParam(request,
                                                                 componentNames[1],
                                                                 request.getParameter(param));
                         parametrosAll.put(Integer.parseInt(componentNames[0]),
                                           request.getParameter(param));
                     }
                } 
               
                if (linkedHashMap.get("NOMBRE_PARAMETRO") == null && 
									param.toUpperCase().equals(linkedHashMap.get("ORDEN").toString().toUpperCase()+"__"+linkedHashMap.get("ID_COMPONENTE").toString().toUpperCase())) {
                    controllerSessionComponent.controlParam(request,
                                                            linkedHashMap.get("ID_COMPONENTE").toString(),
                                                            request.getParameter(param));
                     parametrosAll.put(Integer.parseInt(linkedHashMap.get("ORDEN").toString()),
                                       request.getParameter(param));
                }
            } 
        } 
        return new Util().ordenar(parametrosAll);
    }
    
    
    /**
     * Fills the parametrosAll map that was passed in and returns it. With a null request,
     * variablesMap values are keyed 0, 1, 2… in insertion order, and a null value throws. With a
     * request, values are added only for view "3", from the components stored in session
     * VIEWCOMPONENTS3.
     */
    public LinkedHashMap loadParametersView(HttpServletRequest request, 
                                         List<LinkedHashMap<String, Object>> listComponents,
                                         LinkedHashMap<String, Object> variablesMap,
                                         LinkedHashMap<Integer, String> parametrosAll,
                                             Vista vistaRequest) {
        
    if (request == null) {
        int i = 0;
        for (Entry<String, Object> temp : variablesMap.entrySet()) {
            parametrosAll.put(i, temp.getValue().toString());
            i++;
        }
        return parametrosAll;
    } else {
        // vistaRequest.getVista() must be non-null here, because compareTo is called on it.
        if(vistaRequest.getVista().compareTo("3")==0){
            VistaComponenteList vistaComponenteList = (VistaComponenteList)request.getSession().getAttribute("VIEWCOMPONENTS3");    
        
            if (vistaComponenteList != null) {
                for (LinkedHashMap<String, Object> temp : listComponents) {
                    String id_componente = temp.get("ID_COMPONENTE").toString();
                    VistaComponente vistaComponente = 
                        vistaComponenteList.getComponentByIdComponente(id_componente);
                    
                    if (vistaComponente != null) {
                        String tipo = vistaComponente.getId_tipo_componente();
                        // These types are not prefilled from the session, and components whose
                        // stored value is null are also left out.
                        if(!tipo.equals("TABLA") &&
                           !tipo.equals("CTABLE") &&
                           !tipo.equals("SAVE") &&
                           !tipo.equals("LOAD") &&
                           !tipo.equals("FILE") &&
                           !tipo.equals("AFILE")) {
                            if(vistaComponente.getValue()!=null){
                                parametrosAll.put(Integer.parseInt(vistaComponente.getOrden()),
                                                  vistaComponente.getValue().toString());
                            }                        
                        }                    
                    }
                }
                return parametrosAll;
            }
        }
        
    }
        return parametrosAll;
    }
}
