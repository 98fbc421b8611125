/*
 * The task file type; its template (Templates/WPSFiles/TaskTemplate.xtk) is a new cyclic task with
 * no programs.
 */
@TemplateRegistration(folder = "WPSFiles", content = "TaskTemplate.xtk", displayName = "#LBL_Task_LOADER")
package net.pelmevia.wps.xmltaskfilesupport.file;

import org.netbeans.api.templates.TemplateRegistration;
