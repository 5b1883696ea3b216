/*
 * JSP tag that writes the markup for one component of the active view into the page, drawn as a
 * line, bar or donut chart. doStartTag finds the component named by componente and copies the
 * tag's dataIntro, dataStep, dataPosition, dataToolTipClass and dataHighLightClass values onto it.
 * It then gathers the values of related components into an ordered parameter map and sends it,
 * with schema and component ids, through Lanzador to the URL built from Constants.RUTA_SERVICES
 * and REST_SERVICE_COMPONENT. The response goes to the GraphicLine, GraphicBar or GraphicDonut
 * renderer chosen by type. The tag body is never evaluated, and the page continues after the tag.
 */
package org.com.dm.tags;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.json.GraphicBar;
import org.com.dm.json.GraphicDonut;
import org.com.dm.json.GraphicLine;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.web.client.RestTemplate;

public class GraphicTag  extends TagSupport{

	
	private String nameComponentVisual;//Name div componente visual alfanumerico
	private String componente; //Id componente
	private String type;//LINE, BAR o DONUT
	/**
	 * type is matched case-sensitively, and variant reaches only the BAR and DONUT renderers.
	 */
	private String variant;
	private String dataIntro;	//Las propiedades para vs
	private String dataStep;		
	private String dataToolTipClass;
	private String dataHighLightClass;
	private String dataPosition;
	private final static Logger logger = Logger.getLogger(GraphicTag.class);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public int doStartTag() throws JspException {
		// A new RestTemplate is created on each call and handed to Lanzador for the service
		// request.
		RestTemplate restTemplate   = new RestTemplate();
		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();//obtiene el request
			VistaComponenteList vistaComponenteList = new ControllerSessionComponent().getActiveComponentsViewList(request);
			VistaComponente vistaComponente = vistaComponenteList.getComponentByIdComponente(componente);
			// Unset tag attributes are null, and they still overwrite whatever the component held.
			vistaComponente.setDataIntro(dataIntro);
			vistaComponente.setDataStep(dataStep);
			vistaComponente.setDataPosition(dataPosition);
			vistaComponente.setDataToolTipClass(dataToolTipClass);
			vistaComponente.setDataHighLightClass(dataHighLightClass);
			logger.info("load component"+vistaComponente.getId_tipo_componente()+"/"+vistaComponente.getId_vista()+"/"+vistaComponente.getId_componente());
			LinkedHashMap<Integer,String> parametro =new LinkedHashMap<Integer, String>();
			String nombre_parametro = vistaComponente.getNombre_parametro();
			// Collects every component whose id contains nombre_parametro and whose orden is
			// non-empty, keyed by orden as an integer, with null values stored as "". For example,
			// nombre_parametro "F" with F_A (orden "2", value 7) and F_B (orden "1", value null)
			// gives {2:"7", 1:""}. A repeated orden keeps the last value seen, and a non-numeric
			// orden throws NumberFormatException.
			if(nombre_parametro != null && nombre_parametro.compareTo("")!=0){
				for(Map.Entry<String, VistaComponente> temp: vistaComponenteList.getMapComponents().entrySet()){
					if(temp.getValue().getId_componente().contains(nombre_parametro) && temp.getValue().getOrden() != null && !temp.getValue().getOrden().equals(""))
						parametro.put(Integer.parseInt(temp.getValue().getOrden()),temp.getValue().getValue()==null?"":temp.getValue().getValue().toString());	
				}
			}
			LinkedHashMap<String,Object> parametrosAll = new Util().ordenar(parametro);
			// Schema and component ids are added after the ordered parameters.
			parametrosAll.put("ID_ESQUEMA", vistaComponente.getId_esquema());
			parametrosAll.put("ID_COMPONENTE", vistaComponente.getId_componente());
			LinkedHashMap  beanResponse  = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES+Constants.REST_SERVICE_COMPONENT, parametrosAll,null);
			String control ="";
			// An unmatched type leaves control empty, so only a blank line is printed; a null type
			// throws and ends up as a JspException.
			if(type.compareTo("LINE")==0){
				control =new GraphicLine().load(beanResponse,nameComponentVisual);	
			}else if(type.compareTo("BAR")==0 ){
				control =new GraphicBar().load(beanResponse,nameComponentVisual,variant);	
			}else if(type.compareTo("DONUT")==0 ){
				control =new GraphicDonut().load(beanResponse,nameComponentVisual,variant);	
			}
			JspWriter out = pageContext.getOut();//Writer de la pagina
			out.println(control);
		}catch(IOException e){
			// Every failure, IO or not, reaches the container as a JspException that carries only
			// the message text, while the stack trace goes to standard error.
			e.printStackTrace();
       		throw new JspException("Error: IOException" + e.getMessage()); 
        }catch(Exception e){
			e.printStackTrace();
       		throw new JspException("Error: IOException" + e.getMessage()); 
        }
		// SKIP_BODY means the tag's body content is not rendered.
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the JSP run after the tag.
		return EVAL_PAGE;
	}

	public void setNameComponentVisual(String nameComponentVisual) {
		this.nameComponentVisual = nameComponentVisual;
	}


	public void setComponente(String componente) {
		this.componente = componente;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	
	public String getType() {
		return type;
	}

	public String getDataIntro() {
		return dataIntro;
	}

	public void setDataIntro(String dataIntro) {
		this.dataIntro = dataIntro;
	}

	public String getDataStep() {
		return dataStep;
	}

	public void setDataStep(String dataStep) {
		this.dataStep = dataStep;
	}

	public String getDataToolTipClass() {
		return dataToolTipClass;
	}

	public void setDataToolTipClass(String dataToolTipClass) {
		this.dataToolTipClass = dataToolTipClass;
	}

	public String getDataHighLightClass() {
		return dataHighLightClass;
	}

	public void setDataHighLightClass(String dataHighLightClass) {
		this.dataHighLightClass = dataHighLightClass;
	}

	public String getDataPosition() {
		return dataPosition;
	}

	public void setDataPosition(String dataPosition) {
		this.dataPosition = dataPosition;
	}


	
	
	
}
