/*
 * Compiles the .jrxml at rutaFull on every call and fills it with params. Call setParams and
 * setRutaFull before executeReport. getJasperPrint stays null until a run succeeds.
 */
package org.com.dm.report;

import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Compila la plantilla .jrxml y la llena con los parametros (un registro).
 */
public class TemplateFileReport {

	private Map<String, Object> params;
	private String rutaFull;
	private String typeReport;
	private JasperPrint jasperPrint;

	public void executeReport() throws Exception {
		JasperReport jasperReport = JasperCompileManager.compileReport(rutaFull);
		// JREmptyDataSource(1) supplies one record with no fields, so the detail band prints once
		// and shows only parameters.
		jasperPrint = JasperFillManager.fillReport(jasperReport, params, new JREmptyDataSource(1));
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setRutaFull(String rutaFull) {
		this.rutaFull = rutaFull;
	}

	public void setTypeReport(String typeReport) {
		this.typeReport = typeReport;
	}

	public JasperPrint getJasperPrint() {
		return jasperPrint;
	}
}
