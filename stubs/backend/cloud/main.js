// The app's own backend logic (stubs/backend), written from what the app sends and reads: media
// and profile-image uploads through signed URLs, edits of the caller's Media rows and the seller
// role. Uploads in progress are kept in PendingUpload rows only the master key reads.
const crypto = require('crypto');
const storage = require('../storage');

const master = { useMasterKey: true };

function requireUser(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A signed-in user is required.');
  }
  return request.user;
}

function privateAcl(user, publicRead) {
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(Boolean(publicRead));
  return acl;
}

async function savePending(user, kind, files, details) {
  const pending = new Parse.Object('PendingUpload');
  pending.setACL(new Parse.ACL());
  const uuid = crypto.randomUUID();
  await pending.save({ uuid, user, kind, files, details }, master);
  return uuid;
}

async function findPending(user, kind, uuid) {
  const query = new Parse.Query('PendingUpload').equalTo('user', user).equalTo('kind', kind).descending('createdAt');
  if (uuid) {
    query.equalTo('uuid', uuid);
  }
  const pending = await query.first(master);
  if (!pending) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No such upload.');
  }
  if (!pending.get('files').every(storage.exists)) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'The upload\'s files have not all arrived.');
  }
  return pending;
}

Parse.Cloud.define('initiateMediaUpload', async (request) => {
  const user = requireUser(request);
  const { coverMD5, videoMD5, originalMD5, validatorMD5, isPublic, mediaType } = request.params;
  const video = mediaType === 'MP4';
  const id = crypto.randomUUID();
  const names = {
    coverFileName: `${id}.jpg`,
    originalFileName: `${id}.${video ? 'mp4' : 'jpg'}`,
    videoFileName: video ? `${id}.mp4` : undefined,
    validatorFileName: `${id}.jpg`,
  };
  const keys = {
    cover: `covers/${names.coverFileName}`,
    original: `originals/${names.originalFileName}`,
    video: video ? `videos/${names.videoFileName}` : undefined,
    validator: `validators/${names.validatorFileName}`,
  };
  const files = Object.values(keys).filter(Boolean);
  const takenAt = new Date().toISOString();
  const uuid = await savePending(user, 'media', files, { ...names, takenAt });
  const acl = isPublic ? 'public-read' : 'private';
  const response = {
    uuid,
    coverBucketName: 'covers',
    coverFileName: names.coverFileName,
    originalBucketName: 'originals',
    originalFileName: names.originalFileName,
    uploadRequestDescriptorForCover: storage.descriptor(keys.cover, coverMD5, 'image/jpeg', acl),
    uploadRequestDescriptorForOriginal: storage.descriptor(keys.original, originalMD5, video ? 'video/mp4' : 'image/jpeg', 'private'),
    validatorDescriptor: {
      expires: new Date(Date.now() + 3600 * 1000).toISOString(),
      date: takenAt,
      validatorBucketName: 'validators',
      uploadRequestDescriptorForValidator: storage.descriptor(keys.validator, validatorMD5, 'image/jpeg', 'private'),
    },
  };
  if (video) {
    response.uploadRequestDescriptorForVideo = storage.descriptor(keys.video, videoMD5, 'video/mp4', acl);
  }
  return response;
});

Parse.Cloud.define('finishedMediaUpload', async (request) => {
  const user = requireUser(request);
  const params = request.params;
  const pending = await findPending(user, 'media', params.uuid);
  const details = pending.get('details');
  const location = params.location || {};
  const tagNames = params.tagNames || [];

  const media = new Parse.Object('Media');
  media.setACL(privateAcl(user, false));
  const fields = {
    uuid: params.uuid,
    title: params.title,
    tagNames,
    price: params.price,
    currency: params.currency,
    maximumSaleCount: params.maximumSaleCount,
    coverFileName: details.coverFileName,
    originalFileName: details.originalFileName,
    coverWidth: params.coverWidth,
    coverHeight: params.coverHeight,
    originalWidth: params.originalWidth,
    originalHeight: params.originalHeight,
    location,
    locationName: location.locationName,
    sensorData: params.sensorData,
    validator: { takenAt: details.takenAt, validatorBucketName: 'validators', validatorFileName: details.validatorFileName },
    createdAtDay: new Date().toISOString().slice(0, 10),
    soldCount: 0,
    archived: false,
    createdBy: user,
  };
  if (details.videoFileName) {
    Object.assign(fields, {
      videoFileName: details.videoFileName,
      videoWidth: params.videoWidth,
      videoHeight: params.videoHeight,
      videoDuration: params.videoDuration,
      originalDuration: params.originalDuration,
    });
  }
  // Values the app left out (such as a dropped location's name) are not stored.
  Object.keys(fields).forEach((key) => fields[key] === undefined && delete fields[key]);
  await media.save(fields, master);

  for (const name of tagNames) {
    const canonicalName = name.toLowerCase();
    const known = await new Parse.Query('Tag').equalTo('canonicalName', canonicalName).first(master);
    if (!known) {
      const tag = new Parse.Object('Tag');
      const acl = new Parse.ACL();
      acl.setPublicReadAccess(true);
      tag.setACL(acl);
      await tag.save({ name, canonicalName }, master);
    }
  }
  await pending.destroy(master);
  return { mediaId: media.id, uuid: params.uuid };
});

Parse.Cloud.define('setMedia', async (request) => {
  const user = requireUser(request);
  const { uuid, mediaId, title, tagNames, price, archived } = request.params;
  const media = await new Parse.Query('Media').equalTo('createdBy', user).equalTo('uuid', uuid).get(mediaId, master);
  if (title !== undefined) media.set('title', title);
  if (tagNames !== undefined) media.set('tagNames', tagNames);
  if (price !== undefined) media.set('price', price);
  if (archived !== undefined) media.set('archived', archived);
  await media.save(null, master);
  return { mediaId: media.id };
});

Parse.Cloud.define('setUpRoleForSellerWithInstallation', async (request) => {
  const user = requireUser(request);
  let role = await new Parse.Query(Parse.Role).equalTo('name', 'seller').first(master);
  if (!role) {
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    role = new Parse.Role('seller', acl);
  }
  role.getUsers().add(user);
  await role.save(null, master);
  const { installationId } = request.params;
  if (installationId) {
    const installation = await new Parse.Query(Parse.Installation).get(installationId, master);
    installation.set('user', user);
    await installation.save(null, master);
  }
  return { role: 'seller' };
});

Parse.Cloud.define('initiateProfileImageUpload', async (request) => {
  const user = requireUser(request);
  const fileName = `${crypto.randomUUID()}.jpg`;
  const key = `profile-images/${fileName}`;
  const uuid = await savePending(user, 'profile', [key], { imageFileName: fileName });
  return { uuid, uploadRequestDescriptor: storage.descriptor(key, request.params.md5, 'image/jpeg', 'public-read') };
});

Parse.Cloud.define('finishedProfileImageUpload', async (request) => {
  const user = requireUser(request);
  const pending = await findPending(user, 'profile');
  let profile = await new Parse.Query('Profile').equalTo('user', user).first(master);
  if (!profile) {
    profile = new Parse.Object('Profile');
    profile.setACL(privateAcl(user, true));
  }
  await profile.save({ user, imageFileName: pending.get('details').imageFileName }, master);
  await pending.destroy(master);
  return profile;
});
