// Stand-in for the host platform: the projects, of which only the default one is used here.
package com.intellij.openapi.project

class Project(val name: String)

class ProjectManager {
  val defaultProject = Project("Default")
}
