<?xml version="1.0"?>
<!-- Draws the UPC of an order as an EAN-13 barcode in SVG, through the Barcode4J extension element for Saxon 6. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:barcode="http://barcode4j.krysalis.org/org.krysalis.barcode4j.saxon.BarcodeExtensionElementFactory"
    extension-element-prefixes="barcode">
  <xsl:template match="/order">
    <label>
      <barcode:barcode message="{@upc}">
        <barcode:ean-13>
          <barcode:height>15mm</barcode:height>
        </barcode:ean-13>
      </barcode:barcode>
    </label>
  </xsl:template>
</xsl:stylesheet>
