/*
 * Turns one row of the components service into a view component. Each column is read by name and
 * converted with toString. When the row lacks the column or holds null, a per-column default is
 * used instead, and four flags are true only for the String "1". The fields taken from the row
 * never change after construction. Only the current value and the five intro.js attributes are
 * mutable: ControllerSessionComponent sets the value and ComponentTag sets the attributes just
 * before rendering. getNameComponent joins orden and id into the form field name.
 */
package org.com.dm.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Componente de una vista, cargado desde una fila del servicio de componentes.
 */
public class VistaComponente implements Serializable {

	/**
	 * Key under which VistaComponenteList stores this component, and by which
	 * ControllerSessionComponent carries a previous value into a rebuilt list.
	 */
	private final String id_componente;
	private final String id_tipo_componente;
	private final String id_vista;
	private final String id_esquema;
	private final String orden;
	private final String nombre_parametro;
	private final String accion;
	private final String title;
	private final String placeholder;
	private final String style;
	private final String longitud;
	private final String requerido;
	private final String readonly;
	private final String tabIndex;
	private final String initial;
	private final boolean multipleSelect;
	private final String multipleLabel;
	private final boolean onlyAlpha;
	private final String defaultDate;
	private final String maxDate;
	private final String minDate;
	private final String datePickerBeginTo;
	private final boolean linkEliminar;
	private final boolean showPreview;
	/**
	 * Current field value; it survives a rebuild of the component list when the new list has a
	 * component with the same id.
	 */
	private Object value;
	/**
	 * Null means Util.buildIntro writes no data-intro attribute; the same holds for the four
	 * fields below.
	 */
	private String dataIntro;
	private String dataStep;
	private String dataToolTipClass;
	private String dataHighLightClass;
	private String dataPosition;

	/**
	 * Los renderers concatenan sin validar nulos: las columnas ausentes toman su valor por defecto.
	 */
	public VistaComponente(Map<String, Object> row) {
		id_componente = text(row, "ID_COMPONENTE", null);
		id_tipo_componente = text(row, "ID_TIPO_COMPONENTE", null);
		id_vista = text(row, "ID_VISTA", null);
		id_esquema = text(row, "ID_ESQUEMA", null);
		orden = text(row, "ORDEN", null);
		// Absent NOMBRE_PARAMETRO, ACCION, PLACEHOLDER, STYLE and INITIAL become "", LONGITUD
		// becomes "-1", and REQUERIDO and READONLY become "0"; the other text columns stay null.
		nombre_parametro = text(row, "NOMBRE_PARAMETRO", "");
		accion = text(row, "ACCION", "");
		title = text(row, "TITLE", null);
		placeholder = text(row, "PLACEHOLDER", "");
		style = text(row, "STYLE", "");
		longitud = text(row, "LONGITUD", "-1");
		requerido = text(row, "REQUERIDO", "0");
		readonly = text(row, "READONLY", "0");
		tabIndex = text(row, "TABINDEX", null);
		initial = text(row, "INITIAL", "");
		// Only the String "1" counts. An Integer 1 or "true" from the service leaves the flag
		// false, because String.equals needs another String with the same characters.
		multipleSelect = "1".equals(row.get("MULTIPLE_SELECT"));
		multipleLabel = text(row, "MULTIPLE_LABEL", null);
		onlyAlpha = "1".equals(row.get("ONLY_ALPHA"));
		defaultDate = text(row, "DEFAULT_DATE", null);
		maxDate = text(row, "MAX_DATE", null);
		minDate = text(row, "MIN_DATE", null);
		datePickerBeginTo = text(row, "DATE_PICKER_BEGIN_TO", null);
		linkEliminar = "1".equals(row.get("LINK_ELIMINAR"));
		showPreview = "1".equals(row.get("SHOW_PREVIEW"));
	}

	/**
	 * An absent key and a null value both give defecto; anything else goes through toString, so a
	 * number 5 becomes "5".
	 */
	private static String text(Map<String, Object> row, String column, String defecto) {
		Object value = row.get(column);
		return value == null ? defecto : value.toString();
	}

	/** Nombre del campo del formulario, p.ej. "2__TXTNOMBRE". */
	public String getNameComponent() {
		// With orden "2" and id "TXTNOMBRE" this yields "2__TXTNOMBRE"; a null orden gives
		// "null__TXTNOMBRE" by string concatenation.
		return orden + "__" + id_componente;
	}

	public String getId_componente() {
		return id_componente;
	}

	public String getId_tipo_componente() {
		return id_tipo_componente;
	}

	public String getId_vista() {
		return id_vista;
	}

	public String getId_esquema() {
		return id_esquema;
	}

	public String getOrden() {
		return orden;
	}

	public String getNombre_parametro() {
		return nombre_parametro;
	}

	public String getAccion() {
		return accion;
	}

	public String getTitle() {
		return title;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getStyle() {
		return style;
	}

	public String getLongitud() {
		return longitud;
	}

	public String getRequerido() {
		return requerido;
	}

	public String getReadonly() {
		return readonly;
	}

	public String getTabIndex() {
		return tabIndex;
	}

	public String getInitial() {
		return initial;
	}

	public boolean isMultipleSelect() {
		return multipleSelect;
	}

	public String getMultipleLabel() {
		return multipleLabel;
	}

	public boolean isOnlyAlpha() {
		return onlyAlpha;
	}

	public String getDefaultDate() {
		return defaultDate;
	}

	public String getMaxDate() {
		return maxDate;
	}

	public String getMinDate() {
		return minDate;
	}

	public String getDatePickerBeginTo() {
		return datePickerBeginTo;
	}

	public boolean isLinkEliminar() {
		return linkEliminar;
	}

	public boolean isShowPreview() {
		return showPreview;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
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
