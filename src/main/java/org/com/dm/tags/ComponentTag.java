/*
 * Backs a JSP tag that finds the component named by the componente attribute in the session's
 * active component list. It copies the tag's intro.js attributes onto that component and writes
 * the HTML of the renderer chosen by ID_TIPO_COMPONENTE. TABLA and CTABLE are not rendered here:
 * the tag prints the session attribute stored under the component id, or nothing if it is absent.
 * An unknown type prints an empty line. The tag always skips its body and lets the rest of the
 * page run.
 */
package org.com.dm.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.com.dm.bean.VistaComponente;
import org.com.dm.json.AttachedCheck;
import org.com.dm.json.AttachedFile;
import org.com.dm.json.CheckBox;
import org.com.dm.json.Combo;
import org.com.dm.json.DateText;
import org.com.dm.json.Email;
import org.com.dm.json.File;
import org.com.dm.json.Hidden;
import org.com.dm.json.Menu;
import org.com.dm.json.Numeric;
import org.com.dm.json.Param;
import org.com.dm.json.Password;
import org.com.dm.json.RadioButton;
import org.com.dm.json.Spinner;
import org.com.dm.json.Text;
import org.com.dm.json.TextArea;
import org.com.dm.json.TreeAjax;
import org.com.dm.json.TreeTable;
import org.com.dm.web.controller.ControllerSessionComponent;

/**
 * JSP tag that prints the active-view component "componente" with the renderer of its
 * ID_TIPO_COMPONENTE; TABLA and CTABLE print the HTML their handler left in the session.
 */
public class ComponentTag extends TagSupport {

	private String componente;
	/**
	 * Defaults to 1 and is passed only to the CHECK and RADIO renderers.
	 */
	private Integer columns = 1;
	private String dataIntro;
	private String dataStep;
	private String dataToolTipClass;
	private String dataHighLightClass;
	private String dataPosition;

	@Override
	public int doStartTag() throws JspException {
		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// Null when the active list lacks this id. The next line then throws, and the catch
			// below reports it as a JspException.
			VistaComponente vistaComponente = new ControllerSessionComponent().getActiveComponentsViewList(request)
					.getComponentByIdComponente(componente);
			// These set the same component object held in the session list, including null when
			// the tag omits an attribute, which makes Util.buildIntro drop it.
			vistaComponente.setDataIntro(dataIntro);
			vistaComponente.setDataStep(dataStep);
			vistaComponente.setDataPosition(dataPosition);
			vistaComponente.setDataToolTipClass(dataToolTipClass);
			vistaComponente.setDataHighLightClass(dataHighLightClass);
			String control = "";
			// Switching on a null type throws NullPointerException, which also ends in the catch
			// below.
			switch (vistaComponente.getId_tipo_componente()) {
			case "TEXT": control = new Text().load(vistaComponente, request); break;
			case "TEXTAREA": control = new TextArea().load(vistaComponente, request); break;
			case "NUMERIC": control = new Numeric().load(vistaComponente, request); break;
			case "PASSWORD": control = new Password().load(vistaComponente, request); break;
			case "EMAIL": control = new Email().load(vistaComponente, request); break;
			case "DATE": control = new DateText().load(vistaComponente, request); break;
			case "HIDDEN": control = new Hidden().load(vistaComponente, request); break;
			case "FILE": control = new File().load(vistaComponente, request); break;
			case "SPINNER": control = new Spinner().load(vistaComponente, request); break;
			case "COMBO": control = new Combo().load(vistaComponente, request); break;
			case "CHECK": control = new CheckBox().load(vistaComponente, request, columns); break;
			case "RADIO": control = new RadioButton().load(vistaComponente, request, columns); break;
			case "AFILE": control = new AttachedFile().load(vistaComponente, request); break;
			case "ACHECK": control = new AttachedCheck().load(vistaComponente, request); break;
			case "PARAM": control = new Param().load(vistaComponente, request); break;
			case "MENU": control = new Menu().load(vistaComponente, request); break;
			case "TREETABLE": control = new TreeTable().load(vistaComponente, request); break;
			case "TREEAJAX": control = new TreeAjax().load(vistaComponente, request); break;
			case "TABLA":
			case "CTABLE":
				// The key is the bare component id, not a VIEW-prefixed key.
				Object html = request.getSession().getAttribute(componente);
				control = html == null ? "" : html.toString();
				break;
			default:
				break;
			}
			// println adds a line break after the control, so the default case still writes one.
			pageContext.getOut().println(control);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message survives in the JspException; the full trace goes to standard
			// error.
			throw new JspException("Error: " + e.getMessage());
		}
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public void setComponente(String componente) {
		this.componente = componente;
	}

	public void setColumns(Integer columns) {
		this.columns = columns;
	}

	public void setDataIntro(String dataIntro) {
		this.dataIntro = dataIntro;
	}

	public void setDataStep(String dataStep) {
		this.dataStep = dataStep;
	}

	public void setDataToolTipClass(String dataToolTipClass) {
		this.dataToolTipClass = dataToolTipClass;
	}

	public void setDataHighLightClass(String dataHighLightClass) {
		this.dataHighLightClass = dataHighLightClass;
	}

	public void setDataPosition(String dataPosition) {
		this.dataPosition = dataPosition;
	}
}
