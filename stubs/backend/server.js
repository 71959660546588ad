// The app's backend on this machine (stubs/backend): parse-server on PostgreSQL with the app's
// cloud code, the upload endpoint that stands in for the storage buckets, the terms page and the
// Facebook stand-in's profile picture.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config');
const storage = require('./storage');

async function main() {
  const parseServer = new ParseServer({
    databaseURI: config.databaseURI,
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    serverURL: config.serverURL,
    publicServerURL: config.serverURL,
    appName: 'Reporter',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    emailAdapter: { module: path.join(__dirname, 'mail-adapter.js'), options: { folder: config.mailDir } },
    auth: { facebook: { module: path.join(__dirname, 'facebook-adapter.js') } },
    encodeParseObjectInCloudFunction: true,
    logLevel: 'warn',
  });
  await parseServer.start();

  const app = express();
  app.use('/parse', parseServer.app);
  app.put('/upload/*key', express.raw({ type: () => true, limit: '200mb' }), storage.handlePut);
  app.use(express.static(path.join(__dirname, 'public')));
  app.listen(config.port, '127.0.0.1', async () => {
    // The app's classes and the fields it queries exist from the start, so its queries on an
    // empty backend find no rows rather than a class or column that is not there yet.
    const schemas = {
      Media: (schema) => schema.addPointer('createdBy', '_User').addString('uuid').addBoolean('archived').addNumber('soldCount'),
      Tag: (schema) => schema.addString('name').addString('canonicalName'),
      Profile: (schema) => schema.addPointer('user', '_User').addString('imageFileName'),
      PendingUpload: (schema) => schema.addPointer('user', '_User').addString('uuid').addString('kind'),
    };
    for (const [className, fields] of Object.entries(schemas)) {
      const schema = new Parse.Schema(className);
      await schema.get().catch(() => fields(schema).save());
    }
    console.log(`backend listening on ${config.serverURL}`);
  });
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
