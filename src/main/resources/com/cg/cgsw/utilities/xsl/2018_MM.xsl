<?xml version="1.0" encoding="UTF-8"?>
<!-- Multimorbid documentation XML: the documentations of the listed module files in one file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="/">
    <dmp_multimorbid>
      <xsl:for-each select="dateien/datei">
        <xsl:copy-of select="document(.)/*"/>
      </xsl:for-each>
    </dmp_multimorbid>
  </xsl:template>
</xsl:stylesheet>
